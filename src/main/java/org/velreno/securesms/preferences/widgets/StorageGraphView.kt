/*
 * A horizontal bar split into coloured segments, one per kind of media, each as wide as its share
 * of the storage breakdown it is given.
 */
package org.velreno.securesms.preferences.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class StorageGraphView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

  /** One segment: its colour and its size in bytes. */
  data class Entry(val color: Int, val size: Long)

  data class StorageBreakdown(val entries: List<Entry>) {
    val totalSize: Long get() = entries.sumOf { it.size }
  }

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private var breakdown: StorageBreakdown? = null

  fun setStorageBreakdown(breakdown: StorageBreakdown?) {
    this.breakdown = breakdown
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    val shown = breakdown ?: return
    if (shown.totalSize <= 0) return
    var left = 0f
    for (entry in shown.entries) {
      val right = left + width * (entry.size.toFloat() / shown.totalSize)
      paint.color = entry.color
      canvas.drawRect(left, 0f, right, height.toFloat(), paint)
      left = right
    }
  }
}
