package org.prisanex.call.watermark

/**
 * The grid the call screens repeat the watermark over.
 */
object CallWatermarkManager {
    const val ROWS = 6
    const val COLUMNS = 3

    /** Rows and columns of the watermark grid. */
    fun calculateGrid(): Pair<Int, Int> = ROWS to COLUMNS
}
