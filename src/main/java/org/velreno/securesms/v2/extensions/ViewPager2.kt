/*
 * How far a finger must move before a pager's page starts to follow it: the bindings pass
 * RecyclerView's touch slop kind (TOUCH_SLOP_PAGING for the media overview and reaction pagers).
 */
package org.velreno.securesms.v2.extensions

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

fun swapSensitivity(view: ViewPager2, touchSlop: Int) {
    (view.getChildAt(0) as? RecyclerView)?.setScrollingTouchSlop(touchSlop)
}
