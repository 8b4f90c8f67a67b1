/*
 * One broadcast list ("broadcast_id_extra"): its title, how many recipients and who they are.
 * Editing the recipients goes back to the contact selection; deleting removes the list and syncs
 * the removal.
 */
package org.velreno.securesms.v2.scenes.broadcast

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import org.msb.vatan.R
import org.velreno.securesms.BaseActivity
import org.velreno.securesms.databinding.V2ActivityBroadcastDetailsBinding

/**
 * Reads the broadcast id once in onCreate, and both buttons use that same id.
 */
class BroadcastDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.BroadcastDetailsActivity__broadcast_details)
        // A missing extra becomes "", which is passed on as the id.
        val broadcastId = intent.getStringExtra("broadcast_id_extra").orEmpty()
        val binding: V2ActivityBroadcastDetailsBinding = DataBindingUtil.setContentView(this, R.layout.v2_activity_broadcast_details)
        val viewModel = ViewModelProvider(this)[BroadcastDetailsViewModel::class.java]
        binding.lifecycleOwner = this
        binding.broadcastDetailsViewModel = viewModel
        viewModel.loadBroadcastDetailItems(broadcastId)

        binding.broadcastDetailsActivityEditRecipientsContainerLinearLayout.setOnClickListener {
            // Reopens the contact selection in update mode with this list's id and the title as it
            // is shown now.
            startActivity(Intent(this, BroadcastContactSelectionActivity::class.java)
                              .putExtra("broadcast_id", broadcastId)
                              .putExtra("is_broadcast_update", true)
                              .putExtra("broadcast_title", binding.broadcastDetailsActivityTitleTextview.text?.toString()))
            // Finishing keeps these details, with their old members, out of the back stack;
            // NewBroadcastActivity opens fresh details after saving.
            finish()
        }
        binding.broadcastDetailsActivityDeleteBroadcastContainerLinearLayout.setOnClickListener {
            // The screen closes right after asking the view model to delete, without waiting for a
            // result.
            viewModel.deleteBroadcast(broadcastId)
            finish()
        }
    }
}
