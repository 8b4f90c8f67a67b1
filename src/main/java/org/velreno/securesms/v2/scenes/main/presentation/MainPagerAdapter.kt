package org.velreno.securesms.v2.scenes.main.presentation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The main pager's pages, each a [MainNavHostFragment] with its own back stack, in the order of
 * [pages].
 */
class MainPagerAdapter(
    activity: FragmentActivity,
    private val pages: List<MainPageConfig>
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment =
        MainNavHostFragment.newInstance(pages[position].menuId, pages[position].startDestinationId)

    /** The page at [position], or null when there is none. */
    fun getPage(position: Int): MainPageConfig? = pages.getOrNull(position)

    /** The position of the page [menuId] selects, or -1 when no page has it. */
    fun indexOfMenu(menuId: Int): Int = pages.indexOfFirst { it.menuId == menuId }
}
