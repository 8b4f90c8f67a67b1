package org.velreno.securesms.v2.common.scroller

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth scroll of the main lists back to a row (the top, when a tab is tapped again): the row
 * ends at the start of the list, at a quicker pace than the default.
 */
class UlakSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        MILLISECONDS_PER_INCH / displayMetrics.densityDpi

    companion object {
        private const val MILLISECONDS_PER_INCH = 50f
    }
}
