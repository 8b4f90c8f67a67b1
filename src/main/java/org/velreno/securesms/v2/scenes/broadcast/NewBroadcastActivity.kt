/*
 * Names a broadcast list and shows its members, as the contact selection handed them on
 * ("broadcast_contact_list"); a member can be taken off and the header row goes back to the
 * selection. The button saves a new list (or updates the one being edited, "is_broadcast_update"),
 * which the view model stores and syncs; the list's details open then.
 */
package org.velreno.securesms.v2.scenes.broadcast

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import org.msb.vatan.R
import org.velreno.securesms.BaseActivity
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.databinding.V2ActivityNewBroadcastBinding

/**
 * Serves as the list's click listener for both the header row and the members' delete icons.
 */
class NewBroadcastActivity : BaseActivity(), NewBroadcastClickListener {

    private lateinit var binding: V2ActivityNewBroadcastBinding
    private lateinit var viewModel: NewBroadcastViewModel
    private lateinit var broadcastId: String
    /**
     * false means create mode, and it chooses between save and update when the button is tapped.
     */
    private var isBroadcastUpdate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.NewBroadcastActivity__new_broadcast)
        isBroadcastUpdate = intent.getBooleanExtra("is_broadcast_update", false)
        // An id passed in is kept; otherwise the broadcast database makes a random one.
        // onBroadcastItemClick passes the id back out, so a round trip through the selection keeps
        // the same id.
        broadcastId = intent.getStringExtra("broadcast_id").takeUnless { it.isNullOrEmpty() }
            ?: DatabaseFactory.getBroadcastDatabase(this).getRandomBroadcastId()

        binding = DataBindingUtil.setContentView(this, R.layout.v2_activity_new_broadcast)
        viewModel = ViewModelProvider(this)[NewBroadcastViewModel::class.java]
        binding.lifecycleOwner = this
        binding.setNewBroadcastViewModel(viewModel)
        binding.setNewBroadcastClickListener(this)

        // The members come as one string extra, which is null when absent.
        viewModel.loadBroadcastContactList(intent.getStringExtra("broadcast_contact_list"))
        viewModel.setBroadcastTitle(broadcastId, intent.getStringExtra("broadcast_title"))
        // This is the view model's LiveData, not the field of the same name. It fires with the
        // saved list, then the details of that id open and this screen closes.
        viewModel.isBroadcastUpdate.observe(this) { saved ->
            startActivity(Intent(this, BroadcastDetailsActivity::class.java).putExtra("broadcast_id_extra", saved.broadcastId))
            finish()
        }

        // The top-left image acts as the back button.
        binding.newBroadcastActivityTopLeftImageView.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.newBroadcastActivityFab.setOnClickListener {
            // A missing text becomes "", and surrounding spaces are trimmed.
            val title = binding.newBroadcastActivityNameTextInputEdittext.text?.toString().orEmpty().trim()
            // The two calls take their arguments in opposite order: updateBroadcastList(id, title)
            // and saveBroadcastList(title, id).
            if (isBroadcastUpdate) viewModel.updateBroadcastList(broadcastId, title) else viewModel.saveBroadcastList(title, broadcastId)
        }
    }

    override fun onBroadcastItemClick() {
        // Goes back to the selection in the same mode with the same id and the title typed so far,
        // which is unsaved. is_from_selected_contacts is set as well.
        startActivity(Intent(this, BroadcastContactSelectionActivity::class.java)
                          .putExtra("broadcast_id", broadcastId)
                          .putExtra("is_broadcast_update", isBroadcastUpdate)
                          .putExtra("is_from_selected_contacts", true)
                          .putExtra("broadcast_title", binding.newBroadcastActivityNameTextInputEdittext.text?.toString()))
        // Finishing lets the selection open a new copy of this screen with the changed members.
        finish()
    }

    override fun onBroadcastDeleteItemClick(broadcastDetailModel: BroadcastDetailModel) {
        // The row is handed to the view model, which removes it from the members shown.
        viewModel.deleteBroadcastItem(broadcastDetailModel)
    }
}
