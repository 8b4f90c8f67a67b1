package org.prisanex.call.watermark

import android.view.View

/**
 * The app's watermark for call screens: whether it is on, the number it shows and its view.
 */
interface WatermarkProvider {
    val isWatermarkEnabled: Boolean
    val localNumber: String

    /** A view that repeats [text] over a grid of [rows] by [columns]. */
    fun createWatermarkView(text: String, rows: Int, columns: Int): View
}
