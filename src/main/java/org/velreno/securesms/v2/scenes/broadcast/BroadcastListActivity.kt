package org.velreno.securesms.v2.scenes.broadcast

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.databinding.V2ActivityBroadcastListBinding

/**
 * The stored broadcast lists, opened from the conversation list's menu. A list opens the
 * broadcast conversation, its delete icon removes it, and the button starts a new one from the
 * contact picker.
 */
class BroadcastListActivity : PassphraseRequiredActivity(), BroadcastClickListener {

    private val viewModel: BroadcastListViewModel by viewModels()
    private lateinit var binding: V2ActivityBroadcastListBinding

    override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
        binding = V2ActivityBroadcastListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.BroadcastListActivity__broadcast_lists)
        binding.lifecycleOwner = this
        binding.setBroadcastListViewModel(viewModel)
        binding.setBroadcastClickListener(this)

        binding.broadcastListActivityFab.setOnClickListener {
            startActivity(Intent().setClassName(this, "org.velreno.securesms.v2.scenes.broadcast.BroadcastContactSelectionActivity")
                .putExtra("is_broadcast_create", true))
        }
        viewModel.isBroadcastUpdate.observe(this) { dto ->
            startActivity(Intent(this, ConversationActivity::class.java)
                .putExtra(ConversationActivity.ADDRESS_EXTRA, Address.fromSerialized("broadcast_id_prefix__"))
                .putExtra(ConversationActivity.THREAD_ID_EXTRA, dto.threadId))
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.getBroadcastLists()
    }

    override fun onBroadcastItemClick(broadcastListModel: BroadcastListModel) {
        viewModel.getThreadId(broadcastListModel.broadcastId, broadcastListModel.title.orEmpty())
    }

    override fun onBroadcastDeleteClick(broadcastListModel: BroadcastListModel) {
        viewModel.deleteBroadcast(broadcastListModel.broadcastId)
        viewModel.getBroadcastLists()
    }
}
