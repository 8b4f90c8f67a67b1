package org.velreno.securesms.v2.components.filters

import androidx.lifecycle.MutableLiveData
import org.whispersystems.signalservice.internal.push.Organization

/**
 * What a screen's view model offers the organisation filter: the organisations to show, the ids
 * selected, and the calls that load them and apply a new selection.
 */
interface OrganizationFilterViewModelContract {

    val organizationList: MutableLiveData<MutableList<Organization>>
    val organizationIds: MutableSet<Long>

    fun loadOrganization()

    fun getAllOrganizationIds(): List<Long>

    fun handleOrganizationChange(newOrganizationIds: List<Long>)
}
