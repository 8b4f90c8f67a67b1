/*
 * The broadcast lists screen, opened from the conversation list's menu: the stored lists, each
 * opening its details; its delete icon removes the list (after asking) and the button starts a
 * new one with the contact selection.
 */
package org.velreno.securesms.v2.scenes.broadcast

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import org.msb.vatan.R
import org.velreno.securesms.BaseActivity
import org.velreno.securesms.databinding.V2ActivityBroadcastListBinding

/**
 * Serves as its own BroadcastClickListener and hands itself to the layout, whose binding builds
 * the adapter.
 */
class BroadcastListActivity : BaseActivity(), BroadcastClickListener {

    /**
     * Set in onCreate, before onResume or any dialog uses it.
     */
    private lateinit var viewModel: BroadcastListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.BroadcastListActivity__broadcast_lists)
        val binding: V2ActivityBroadcastListBinding = DataBindingUtil.setContentView(this, R.layout.v2_activity_broadcast_list)
        viewModel = ViewModelProvider(this)[BroadcastListViewModel::class.java]
        binding.lifecycleOwner = this
        binding.setBroadcastListViewModel(viewModel)
        // Needed: callBroadcastRecycler creates the adapter only once the listener is non-null.
        binding.setBroadcastClickListener(this)
        binding.broadcastListActivityFab.setOnClickListener {
            // Opens the contact selection in create mode; no id is passed.
            startActivity(Intent(this, BroadcastContactSelectionActivity::class.java).putExtra("is_broadcast_create", true))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen returns, so lists made or deleted on other screens show up.
        // onResume also follows onCreate, so this is the first load too.
        viewModel.getBroadcastLists()
    }

    override fun onBroadcastItemClick(broadcastListModel: BroadcastListModel) {
        // Only the id goes along; the details screen loads everything else.
        startActivity(Intent(this, BroadcastDetailsActivity::class.java).putExtra("broadcast_id_extra", broadcastListModel.broadcastId))
    }

    override fun onBroadcastDeleteClick(broadcastListModel: BroadcastListModel) {
        // A null title shows as an empty string in the question.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.BroadcastListActivity__delete_broadcast_list, broadcastListModel.title.orEmpty()))
            .setPositiveButton(R.string.BroadcastListActivity__delete) { _, _ ->
                viewModel.deleteBroadcast(broadcastListModel.broadcastId)
                // Asks for the lists again so the deleted row goes away.
                viewModel.getBroadcastLists()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
