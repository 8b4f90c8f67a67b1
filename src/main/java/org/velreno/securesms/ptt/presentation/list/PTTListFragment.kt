/*
 * A Fragment that shows the PTT channel list in a PTTChannelListAdapter fed by the view model's
 * filteredChannelsLiveData, and serves as each row's PTTChannelsClickListener. onResume tells the
 * view model the tab is visible and fetches channel info; onPause marks it hidden again. A long
 * press stores the selected channel in the view model while its dialog is open and clears it on
 * dismiss, refreshing the list each time. New channels are sent as a CREATE update on the IO
 * dispatcher.
 */
package org.velreno.securesms.ptt.presentation.list

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.msb.vatan.R
import org.velreno.securesms.databinding.DialogChangePttNameBinding
import org.velreno.securesms.databinding.FragmentPttListBinding
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor
import org.velreno.securesms.ptt.presentation.call.PTTCallActivity
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.ptt.presentation.settings.PTTSettingsFragment

/**
 * The PTT tab: the channels this account is in, pinned ones first, kept in sync with the server
 * while the tab is shown. A tap opens a channel's call screen, its status icon joins or leaves its
 * room, its settings icon opens its settings, a long press pins or unpins it; the button makes a
 * new channel.
 */
class PTTListFragment : Fragment(), PTTChannelsClickListener {

    private lateinit var binding: FragmentPttListBinding
    /**
     * Scoped to this fragment, so the list state lives as long as the fragment, not the activity.
     */
    private val viewModel: PTTListViewModel by viewModels()
    private lateinit var adapter: PTTChannelListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPttListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts with no rows; the LiveData observer fills them.
        adapter = PTTChannelListAdapter(emptyList(), this)
        binding.rvPTTChannels.layoutManager = LinearLayoutManager(requireContext())
        binding.rvPTTChannels.adapter = adapter

        // Tied to the view's lifecycle, so the observer is dropped when the view is destroyed even
        // if the fragment stays.
        viewModel.filteredChannelsLiveData.observe(viewLifecycleOwner) { items ->
            adapter.updateItems(items)
            // The empty-state layout shows for a null list as well as an empty one.
            binding.llEmptyChannels.visibility = if (items.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        binding.fabNewPTTChannel.setOnClickListener { showNewChannelDialog() }
    }

    override fun onResume() {
        super.onResume()
        viewModel.setFragmentVisible(true)
        // Runs on every resume, so coming back to the tab asks for fresh channel info.
        viewModel.fetchPttListInfo()
    }

    override fun onPause() {
        super.onPause()
        viewModel.setFragmentVisible(false)
    }

    override fun itemOnClickListener(channelId: String) {
        // The channel goes in the CHANNEL_ID extra.
        startActivity(Intent(requireContext(), PTTCallActivity::class.java).putExtra("CHANNEL_ID", channelId))
    }

    override fun itemOnLongClickListener(channelId: String, isPinned: Boolean, title: String): Boolean {
        viewModel.selectedChannelId = channelId
        // Refreshes with the selection set, and the dismiss listener refreshes again after
        // clearing it, so the list can reflect which row the dialog belongs to.
        viewModel.refreshChannelList()
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setItems(arrayOf(getString(if (isPinned) R.string.PTT__List_unpin else R.string.PTT__List_pin))) { _, _ ->
                viewModel.setPinStatus(channelId, !isPinned)
            }
            .setOnDismissListener {
                // Picking the entry also dismisses the dialog, so this clearing runs after a
                // choice as well as after a cancel.
                viewModel.selectedChannelId = null
                viewModel.refreshChannelList()
            }
            .show()
        // Reports the long press as handled.
        return true
    }

    override fun itemOnSettingsClickListener(channelId: String) {
        // CHANNEL_ID is required by PTTSettingsFragment; without FROM_CALL_SCREEN its close pops
        // this back-stack entry.
        val settings = PTTSettingsFragment().apply { arguments = Bundle().apply { putString("CHANNEL_ID", channelId) } }
        // Laid over the whole activity content and put on the back stack, so back removes it and
        // returns to the list.
        requireActivity().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, settings)
            .addToBackStack(null)
            .commit()
    }

    /** Joining needs the microphone; tapping the channel that is joined leaves it. */
    override fun itemOnStatusClickListener(channelId: String) {
        // connectToChannel runs only once RECORD_AUDIO is granted; a refusal does nothing, and a
        // permanent refusal shows the microphone explanation instead.
        Permissions.with(this)
            .request(Manifest.permission.RECORD_AUDIO)
            .ifNecessary()
            .withPermanentDenialDialogListener(getString(R.string.PTT__CallActivity__to_connect_to_room_needs_access_to_your_microphone)) {}
            .onAllGranted { PTTCurrentRoom.connectToChannel(channelId) }
            .execute()
    }

    private fun showNewChannelDialog() {
        val dialogBinding = DialogChangePttNameBinding.inflate(layoutInflater, null, false)
        val dialog = AlertDialog.Builder(requireContext()).setTitle(R.string.PTT__List_new_channel).setView(dialogBinding.root).create()
        dialogBinding.cancelButton.setOnClickListener { dialog.dismiss() }
        dialogBinding.saveButton.setOnClickListener {
            // Trimmed title; a blank one leaves the dialog open and sends nothing.
            val title = dialogBinding.pttTitle.text?.toString()?.trim().orEmpty()
            if (title.isNotEmpty()) {
                dialog.dismiss()
                // The CREATE update is sent on the IO dispatcher inside the fragment's lifecycle
                // scope, with an empty participant map, so the new channel starts with no added
                // members.
                lifecycleScope.launch(Dispatchers.IO) {
                    PTTOutgoingMessageProcessor().processUpdateMessage(ApplicationDependencies.getApplication(), PTTActionType.CREATE,
                        title = title, participantsToBeAdded = hashMapOf())
                }
            }
        }
        dialog.show()
    }
}
