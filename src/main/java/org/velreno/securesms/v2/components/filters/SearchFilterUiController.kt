/*
 * attach loads the definitions and reports the button state straight away from the view model's
 * current selection. openFilter builds both lists from the view model's duty stations and ranks as
 * they stand when it is called. setUpList gives each list its own copy of the selected ids and
 * keeps that copy in step with the user's clicks, so cancelling leaves the view model as it was.
 * Apply passes both copies to the view model, and clear passes two empty lists. After either one,
 * the state is reported again: active while any duty station or rank is selected.
 */
package org.velreno.securesms.v2.components.filters

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doOnTextChanged
import androidx.lifecycle.LifecycleOwner
import org.msb.vatan.R
import org.velreno.securesms.contacts.SearchFilterItemListAdapter
import org.velreno.securesms.util.DynamicLanguage
import org.whispersystems.signalservice.internal.push.SearchFilterItem

/**
 * The search filter dialog of a list screen: duty stations and ranks, each list with its own
 * search field. Once attached and enabled it loads the definitions; applying hands the checked ids
 * to the view model, and clearing drops them all.
 */
class SearchFilterUiController(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: SearchFilterViewModelContract,
    private val layoutInflater: LayoutInflater,
    private val startListening: SearchFilterButtonStateListener,
) {

    private var enabled = false

    fun attach(enableFilter: Boolean) {
        enabled = enableFilter
        if (!enabled) return

        viewModel.loadSearchFilterDefinitions()
        updateState()
    }

    fun openFilter() {
        if (!enabled) return

        val view = layoutInflater.inflate(R.layout.search_filter_dialog, null)
        // The locale of the app's chosen language, handed to each list's adapter.
        val locale = DynamicLanguage.getSelectedLocale(context)
        // The apply button reads these returned sets; the view model's own selected sets are only
        // changed through applySearchFilters.
        val dutyStationList = setUpList(view.findViewById(R.id.search_filter_dialog_duty_station_list_view),
                                        view.findViewById(R.id.search_filter_dialog_duty_station_edit_text),
                                        viewModel.dutyStations.value, viewModel.selectedDutyStationIds, locale)
        val rankList = setUpList(view.findViewById(R.id.search_filter_dialog_rank_list_view),
                                 view.findViewById(R.id.search_filter_dialog_rank_edit_text),
                                 viewModel.ranks.value, viewModel.selectedRankIds, locale)

        AlertDialog.Builder(context)
            .setTitle(R.string.SearchFilter__title)
            .setView(view)
            .setPositiveButton(R.string.SearchFilter__apply) { _, _ ->
                viewModel.applySearchFilters(dutyStationList.toList(), rankList.toList())
                updateState()
            }
            .setNeutralButton(R.string.SearchFilter__clear) { _, _ ->
                viewModel.applySearchFilters(emptyList(), emptyList())
                updateState()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Fills one list; the returned set follows the user's checks as they are made. */
    private fun setUpList(listView: ListView, searchText: EditText, items: List<SearchFilterItem>?,
                          selectedIds: Set<Int>, locale: java.util.Locale): MutableSet<Int> {
        // A copy of the selection, so checks made in the dialog stay out of the view model until
        // apply.
        val checked = LinkedHashSet(selectedIds)
        val adapter = SearchFilterItemListAdapter(context, items, locale)
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.adapter = adapter

        // The list view keeps checks by position, and positions shift when the search field
        // filters the adapter, so the checks are set again from the ids. Take ranks A(1), B(2) and
        // C(3) with 3 checked: filtering down to C alone moves C to position 0, which is then
        // checked.
        val restoreChecks = {
            adapter.getCurrentList().forEachIndexed { index, item -> listView.setItemChecked(index, item.id in checked) }
        }
        restoreChecks()

        // The item is read from the adapter's current, filtered list, so the clicked position maps
        // to the right id.
        listView.setOnItemClickListener { _, _, position, _ ->
            val item = adapter.getCurrentList()[position]
            if (listView.isItemChecked(position)) checked.add(item.id) else checked.remove(item.id)
        }
        // The filter completes later, so the checks are restored in its completion callback, once
        // the filtered list is in place.
        searchText.doOnTextChanged { text, _, _, _ ->
            adapter.filter.filter(text) { restoreChecks() }
        }
        return checked
    }

    private fun updateState() {
        // Active while either selection in the view model is non-empty; for example, no duty
        // station and one rank is active.
        startListening.onStateChanged(viewModel.selectedDutyStationIds.isNotEmpty() || viewModel.selectedRankIds.isNotEmpty())
    }
}
