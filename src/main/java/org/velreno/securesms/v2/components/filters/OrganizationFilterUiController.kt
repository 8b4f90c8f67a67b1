/*
 * A screen calls attach once, then openFilter on each tap of the filter button. attach observes
 * the view model's organisation list, so each change to it reports the button state again. The
 * dialog reads the list and the selected ids at the moment it opens and writes back to the view
 * model only when the user applies. The button counts as active whenever the selected ids, taken
 * as a set, differ from all ids.
 */
package org.velreno.securesms.v2.components.filters

import android.content.Context
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import org.msb.vatan.R
import org.whispersystems.signalservice.internal.push.Organization

/**
 * The organisation filter dialog of a list screen. Once attached and enabled it loads the
 * organisations; the dialog lists the visible ones with the selected ones checked, and applying it
 * hands the checked ids (all of them when none is checked) to the view model.
 */
class OrganizationFilterUiController(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: OrganizationFilterViewModelContract,
    private val layoutInflater: LayoutInflater,
    private val startListening: OrganizationFilterButtonStateListener,
) {

    /**
     * Set only by attach; while it is false, openFilter returns at once.
     */
    private var enabled = false

    fun attach(enableFilter: Boolean) {
        enabled = enableFilter
        if (!enabled) return

        // The observer is registered before the load starts, so the button state follows the list
        // once it arrives. The observer is tied to lifecycleOwner.
        viewModel.organizationList.observe(lifecycleOwner) { updateState() }
        viewModel.loadOrganization()
    }

    fun openFilter() {
        if (!enabled) return

        // This is read when the dialog opens, so if the load has not finished it is empty and the
        // dialog shows no rows.
        val organizations: List<Organization> = viewModel.organizationList.value.orEmpty()
        val listView = layoutInflater.inflate(R.layout.organization_filter_dialog, null) as ListView
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, organizations.map { it.name.orEmpty() })
        // Checks go by position, so row i of the adapter stands for organizations[i].
        organizations.forEachIndexed { index, organization ->
            listView.setItemChecked(index, organization.id in viewModel.organizationIds)
        }

        AlertDialog.Builder(context)
            .setTitle(R.string.OrganizationFilter__title)
            .setView(listView)
            .setPositiveButton(R.string.SearchFilter__apply) { _, _ ->
                val checked = organizations.filterIndexed { index, _ -> listView.isItemChecked(index) }.mapNotNull { it.id }
                // Checking nothing counts as all: with ids 1, 2 and 3 and no box checked, the view
                // model gets 1, 2, 3 and the button turns inactive. Organisations with a null id
                // are dropped by mapNotNull.
                viewModel.handleOrganizationChange(checked.ifEmpty { viewModel.getAllOrganizationIds() })
                updateState()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun updateState() {
        // The comparison is between sets, so order and duplicates play no part. For example, {1,
        // 2} selected out of {1, 2, 3} is active.
        startListening.onStateChanged(viewModel.organizationIds.toSet() != viewModel.getAllOrganizationIds().toSet())
    }
}
