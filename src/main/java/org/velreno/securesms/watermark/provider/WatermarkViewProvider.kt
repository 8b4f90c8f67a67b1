/*
 * Draws a text as a watermark grid. The provider holds the style settings: text size, colour,
 * alpha and rotation. Each view it creates reads those settings and builds its paint once. onDraw
 * splits the view into rows × columns cells and draws one copy of the text centred in each cell,
 * rotated about that centre.
 */
package org.velreno.securesms.watermark.provider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt

/**
 * Makes watermark views: a text repeated over a grid of cells, each copy turned by [rotation]
 * degrees, drawn with [alpha] so what lies under it stays readable. The view takes no touches.
 */
class WatermarkViewProvider(
    private val context: Context,
    private val textSizeSp: Float,
    @ColorInt private val textColor: Int,
    private val alpha: Float,
    private val rotation: Float
) {

    fun createWatermarkView(text: String, rows: Int, columns: Int): View =
        WatermarkView(context, text, rows, columns)

    private inner class WatermarkView(context: Context, private val text: String, private val rows: Int, private val columns: Int) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textAlign = Paint.Align.CENTER
            // The size is given in sp and converted to pixels with the display metrics, so it
            // follows the user's font scale.
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.resources.displayMetrics)
        }

        init {
            // Qualified with the provider, because View has its own alpha property that this sets
            // for the whole view.
            this.alpha = this@WatermarkViewProvider.alpha
            isClickable = false
            isFocusable = false
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Zero or negative counts draw nothing, which also keeps the cell division from
            // dividing by zero.
            if (rows <= 0 || columns <= 0) return
            val cellWidth = width.toFloat() / columns
            val cellHeight = height.toFloat() / rows
            for (row in 0 until rows) {
                for (column in 0 until columns) {
                    // Cell centres: a width of 300 with 3 columns gives cells of 100 and x at 50,
                    // 150 and 250.
                    val x = cellWidth * column + cellWidth / 2
                    val y = cellHeight * row + cellHeight / 2
                    // save and restore undo each rotation, so every copy turns about its own
                    // centre only.
                    canvas.save()
                    canvas.rotate(rotation, x, y)
                    // Ascent is negative and descent positive, so subtracting half their sum
                    // centres the glyphs on y. For ascent -30 and descent 10, the baseline is y +
                    // 10.
                    canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint)
                    canvas.restore()
                }
            }
        }
    }
}
