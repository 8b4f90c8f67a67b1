package org.velreno.securesms.v2.components.filters

import androidx.lifecycle.MutableLiveData
import org.whispersystems.signalservice.internal.push.SearchFilterItem

/**
 * What a screen's view model offers the search filter: the duty stations and ranks to choose from,
 * the ids selected, and the calls that load them and apply a new selection.
 */
interface SearchFilterViewModelContract {

    val dutyStations: MutableLiveData<MutableList<SearchFilterItem>>
    val ranks: MutableLiveData<MutableList<SearchFilterItem>>
    val selectedDutyStationIds: MutableSet<Int>
    val selectedRankIds: MutableSet<Int>

    fun loadSearchFilterDefinitions()

    fun applySearchFilters(dutyStationIds: List<Int>, rankIds: List<Int>)
}
