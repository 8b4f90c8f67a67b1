/*
 * A dark veil over the camera preview with a clear square in its middle, where the QR code goes.
 */
package org.velreno.securesms.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

class ShapeScrim @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

  private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

  init {
    setLayerType(LAYER_TYPE_SOFTWARE, null)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas.drawColor(Color.argb(0x99, 0, 0, 0))
    val side = minOf(width, height) * 0.75f
    val left = (width - side) / 2f
    val top = (height - side) / 2f
    canvas.drawRect(left, top, left + side, top + side, clear)
  }
}
