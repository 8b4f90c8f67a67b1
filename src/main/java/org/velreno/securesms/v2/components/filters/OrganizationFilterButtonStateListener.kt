package org.velreno.securesms.v2.components.filters

/**
 * Told whether the organisation filter narrows the list, so the filter button can show it.
 */
fun interface OrganizationFilterButtonStateListener {
    fun onStateChanged(isActive: Boolean)
}
