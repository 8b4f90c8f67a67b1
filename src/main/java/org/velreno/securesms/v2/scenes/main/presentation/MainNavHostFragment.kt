package org.velreno.securesms.v2.scenes.main.presentation

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import org.msb.vatan.R

/**
 * The navigation host of one main pager page: the app's main graph, started at the page's own
 * root destination, so each tab keeps its own back stack.
 */
class MainNavHostFragment : NavHostFragment() {

    val menuId: Int
        get() = requireArguments().getInt(ARG_MENU_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after the controller has taken back any saved state, so a restored page keeps its
        // back stack.
        val graph = navController.navInflater.inflate(R.xml.main_navigation)
        graph.setStartDestination(requireArguments().getInt(ARG_START_DESTINATION))
        navController.graph = graph
    }

    companion object {
        private const val ARG_MENU_ID = "menu_id"
        private const val ARG_START_DESTINATION = "start_destination"

        fun newInstance(menuId: Int, startDestinationId: Int) = MainNavHostFragment().apply {
            arguments = bundleOf(ARG_MENU_ID to menuId, ARG_START_DESTINATION to startDestinationId)
        }
    }
}
