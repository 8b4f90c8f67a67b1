/*
 * A Fragment that binds one channel's settings screen to PTTSettingsViewModel. onViewCreated reads
 * CHANNEL_ID, wires the settingsLiveData observer that redraws name, mute, admin controls and the
 * sorted member list, then loads the stored channel and asks for a server sync. The database
 * observer's reloadPTTChannels reloads the channel, and every edit (rename, mute, admin changes,
 * removal, leaving) goes through the view model. When leftChannel emits, close picks how to leave
 * depending on FROM_CALL_SCREEN.
 */
package org.velreno.securesms.ptt.presentation.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import org.msb.vatan.R
import org.velreno.securesms.databinding.DialogChangePttNameBinding
import org.velreno.securesms.databinding.FragmentPttSettingsBinding
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.util.TextSecurePreferences

/**
 * A PTT channel's settings: its name (admins rename it), mute, its members sorted with
 * sortPttMembers (ten at a time), an admin's actions on a member and leaving. The channel is
 * synced with the server when the screen opens. Arguments: CHANNEL_ID, and FROM_CALL_SCREEN when
 * the call screen shows it over itself.
 */
class PTTSettingsFragment : Fragment() {

    private lateinit var binding: FragmentPttSettingsBinding
    /**
     * Built through a custom factory that receives this fragment.
     */
    private val viewModel: PTTSettingsViewModel by viewModels(factoryProducer = PTTSettingsFragmentViewModelFactory(this, lazy { this }))
    /**
     * Set in onViewCreated; reading it before then, or when the argument was missing, throws.
     */
    private lateinit var channelId: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPttSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without CHANNEL_ID the method stops before any observer or click listener is set, so the
        // screen stays unbound.
        channelId = requireArguments().getString("CHANNEL_ID") ?: return
        val localNumber = TextSecurePreferences.getLocalNumber(requireContext())
        val glideRequests = GlideApp.with(this)
        binding.rvPttMembers.layoutManager = LinearLayoutManager(requireContext())
        // The add-member row is always hidden on this screen.
        binding.llAddMember.visibility = View.GONE

        viewModel.settingsLiveData.observe(viewLifecycleOwner) { settings ->
            binding.tvPttChannelName.text = settings.channelName
            binding.ivPTTMute.setImageResource(if (settings.isMuted) R.drawable.ic_ptt_speaker_off else R.drawable.ic_ptt_speaker)
            val users = settings.channelUsers ?: emptyList()
            // Admin rights come from the member list itself: the entry matching the local number
            // must be flagged admin. This drives the rename icon and whether member taps open the
            // edit dialog.
            val isLocalAdmin = users.any { it.recipientId == localNumber && it.isAdmin }
            binding.ivEditChannelName.visibility = if (isLocalAdmin) View.VISIBLE else View.GONE
            binding.tvMembersTitle.text = getString(R.string.PTT__Settings_members, users.size)

            // Members in the channel's room now come first after admins, by how many of their
            // devices are in it.
            val inRoom = if (PTTCurrentRoom.isThisChannelConnected(channelId)) {
                // Room participant ids are cut at the first dot and counted, so "A.1", "A.2" and
                // "B.1" give A 2 and B 1; null ids are dropped. The count is taken only when
                // settings emit, so room changes alone do not re-sort the list.
                PTTCurrentRoom.activeParticipants.value.orEmpty().filterNotNull().groupingBy { it.substringBefore(".") }.eachCount()
            } else {
                // When not in this channel's room every score is null.
                emptyMap()
            }
            // Members with no device in the room get a null score; a member with no recipient, or
            // no name from it, sorts by its recipientId.
            val sorted = sortPttMembers(users,
                isSelf = { it.recipientId == localNumber },
                isAdmin = { it.isAdmin },
                score = { inRoom[it.recipientId] },
                name = { it.recipient?.getPTTRecipientName(context) ?: it.recipientId })
            // A new adapter is built on every emission; for non-admins a tap does nothing.
            binding.rvPttMembers.adapter = PTTSettingsListAdapter(sorted, glideRequests) { user -> if (isLocalAdmin) showUserEditDialog(user) }
        }

        // Leaving closes the screen only once the view model reports it, not when the button is
        // tapped.
        viewModel.leftChannel.observe(viewLifecycleOwner) { close() }

        binding.ivPTTBack.setOnClickListener { close() }
        binding.ivEditChannelName.setOnClickListener { showChangeNameDialog() }
        binding.rowMute.setOnClickListener {
            // Flips the current mute; with no settings loaded yet it counts as unmuted, so the tap
            // mutes.
            viewModel.setMuted(channelId, !(viewModel.settingsLiveData.value?.isMuted ?: false))
        }
        binding.rowLeave.setOnClickListener {
            // Only the positive button leaves; cancel or dismiss changes nothing.
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.PTT__Settings_leave_title)
                .setMessage(R.string.PTT__Settings_leave_message)
                .setPositiveButton(R.string.PTT__Settings_leave) { _, _ -> viewModel.leaveChannel(channelId) }
                .setNegativeButton(R.string.small_cancel, null)
                .show()
        }

        // Reloads when another member's change reaches this device.
        ApplicationDependencies.getDatabaseObserver().reloadPTTChannels.observe(viewLifecycleOwner) {
            viewModel.getPTTChannel(channelId)
        }
        // The stored channel is loaded first, then a server sync is requested.
        viewModel.getPTTChannel(channelId)
        viewModel.syncPTTChannel(channelId)
    }

    private fun showUserEditDialog(user: PTTSettingsUserModel) {
        // Each action targets the tapped member's recipientId; the dialog only opens for local
        // admins.
        PTTUserEditDialog(user.isAdmin, user.recipient, GlideApp.with(this), object : PTTUserEditDialog.PTTUserEditDialogListener {
            override fun onMakeAdmin() = viewModel.makeAdmin(channelId, user.recipientId)
            override fun onRemoveAdmin() = viewModel.removeAdmin(channelId, user.recipientId)
            override fun onRemoveFromChannel() = viewModel.removeMember(channelId, user.recipientId)
        }).show(childFragmentManager, "PTTUserEditDialog")
    }

    private fun showChangeNameDialog() {
        val dialogBinding = DialogChangePttNameBinding.inflate(layoutInflater, null, false)
        // Prefilled with the current name, or left empty if settings have not loaded.
        dialogBinding.pttTitle.setText(viewModel.settingsLiveData.value?.channelName)
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogBinding.root).create()
        dialogBinding.cancelButton.setOnClickListener { dialog.dismiss() }
        dialogBinding.saveButton.setOnClickListener {
            val title = dialogBinding.pttTitle.text?.toString()?.trim().orEmpty()
            // A blank or whitespace-only name is ignored and the dialog stays open.
            if (title.isNotEmpty()) {
                viewModel.changeTitle(channelId, title)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun close() {
        // A missing flag reads as false.
        val fromCallScreen = arguments?.getBoolean("FROM_CALL_SCREEN") == true
        when {
            // From the call screen after leaving, the whole host activity is finished rather than
            // going back to it.
            fromCallScreen && viewModel.leftChannel.value == true -> requireActivity().finish()
            // From the call screen otherwise, the activity's back handling removes this screen.
            fromCallScreen -> requireActivity().onBackPressed()
            else -> parentFragmentManager.popBackStack()
        }
    }
}
