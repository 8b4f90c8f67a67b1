package org.velreno.securesms.v2.scenes.main.presentation

/**
 * One page of the main pager: the bottom navigation item that selects it and the destination its
 * navigation host starts at.
 */
data class MainPageConfig(
    val menuId: Int,
    val startDestinationId: Int
)
