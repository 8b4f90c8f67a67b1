package org.velreno.securesms.v2.components.filters

/**
 * Told whether a search filter is selected, so the filter button can show it.
 */
fun interface SearchFilterButtonStateListener {
    fun onStateChanged(isActive: Boolean)
}
