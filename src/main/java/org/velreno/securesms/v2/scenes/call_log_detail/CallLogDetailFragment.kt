/*
 * Shows the details of the call log that the list screen selected in a CallLogListViewModel shared
 * across the main navigation graph. The visibility of the message and info buttons is set once
 * from the selected value while the view is created. The click handlers for the call and message
 * buttons read the value again when tapped, while the info dialog shows the end reason captured
 * during view creation. A menu provider adds a delete item. Deleting asks for confirmation, shows
 * a blocking progress dialog, passes it to the ViewModel, and goes back once that dialog is
 * dismissed. The fragment also acts as the binding's listener for calls to a single participant.
 */
package org.velreno.securesms.v2.scenes.call_log_detail

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import org.msb.vatan.R
import org.prisanex.call.CallEndOrFailReason
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.databinding.V2FragmentCallLogDetailBinding
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.CommunicationActions
import org.velreno.securesms.util.toLocalizedString
import org.velreno.securesms.v2.base.BaseFragment
import org.velreno.securesms.v2.extensions.showInfoDialog
import org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListViewModel

class CallLogDetailFragment : BaseFragment<V2FragmentCallLogDetailBinding>(
    V2FragmentCallLogDetailBinding::inflate
), CallLogConferenceDetailListener {

    /**
     * The ViewModel is scoped to main_activity_navigation_graph rather than to this fragment, so
     * it is the same instance that holds the selection made on the list screen. A fragment-scoped
     * ViewModel would start with no selection.
     */
    val callLogListViewModel: CallLogListViewModel by lazy {
        ViewModelProvider(findNavController().getViewModelStoreOwner(R.id.main_activity_navigation_graph))[CallLogListViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Data binding needs a lifecycle owner before the layout expressions can observe LiveData
        // in the ViewModel.
        binding.lifecycleOwner = this
        binding.callLogListViewModel = callLogListViewModel
        binding.callLogConferenceDetailListener = this

        // These run once per view creation. The visibility they set comes from the selection at
        // that moment and is not observed afterwards.
        voiceCallButtonClick()
        videoCallButtonClick()
        messageButtonClick()
        showConferenceCallEndReason()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The avatar comes from the recipient, the group recipients and the group bitmap of the
        // selected log. Any of these may be null when nothing is selected.
        setAvatarDrawable()

        // The provider is bound to viewLifecycleOwner at RESUMED, so the delete item appears only
        // while this screen is resumed and is removed when its view is destroyed.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.v2_call_log_detail_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.call_log_detail_delete_call_log_menu_item -> {
                        deleteCallLog()
                        true
                    }
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    // binding on click listeners
    /**
     * Set Avatar Drawable
     */
    private fun setAvatarDrawable() {
        // Set Avatar picture job
        binding.callLogDetailAvatar.setCallLogAvatar(
            callLogListViewModel.selectedCallLog.value?.recipient,
            callLogListViewModel.selectedCallLog.value?.groupRecipients,
            callLogListViewModel.selectedCallLog.value?.groupAvatarBitmap
        )
    }

    /**
     * onClickListener for message button in one-to-one call chat.
     */
    private fun messageButtonClick() {
        // The message button is shown only when there are no group recipients, meaning a
        // one-to-one call. It is also shown when no log is selected, and in that case tapping it
        // does nothing.
        binding.callLogDetailMessageButton.visibility =
            if (callLogListViewModel.selectedCallLog.value?.groupRecipients == null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        binding.callLogDetailMessageButton.setOnClickListener {
            Log.i("CallLogDetailFragment", "[CALL] Call log detail message button clicked.")
            if (callLogListViewModel.selectedCallLog.value != null) {
                sendMessage()
            }
        }
    }

    /**
     * onClickListener for audio call button.
     */
    private fun voiceCallButtonClick() {
        // A log for a deleted group shows an info dialog and stops. A log with group recipients
        // starts an audio group call (false) with its groupId. Any other log starts a direct voice
        // call.
        binding.callLogDetailCallButton.setOnClickListener {
            Log.i("CallLogDetailFragment", "[CALL] Call log detail audio call button clicked.")
            // check if call log is not null for recipient & recipients, so that call can be established
            callLogListViewModel.selectedCallLog.value?.let { callLogListModel ->
                if (callLogListModel.isDeletedGroup) {
                    requireContext().showInfoDialog(getString(R.string.call_log_deleted_group_call_not_allowed))
                    return@setOnClickListener
                }
                // No call starts if the recipient is null, even for a group log.
                callLogListModel.recipient?.let { recipient ->
                    // Audio call
                    callLogListModel.groupRecipients?.let { groupRecipients ->
                        CommunicationActions.startGroupCall(
                            requireActivity(),
                            recipient,
                            groupRecipients,
                            false,
                            callLogListModel.groupId
                        )
                    } ?: CommunicationActions.startVoiceCall(requireActivity(), recipient)
                }
            }
        }
    }

    /**
     * onClickListener for video call button.
     */
    private fun videoCallButtonClick() {
        // This mirrors the audio handler, but it passes true to startGroupCall and uses
        // startVideoCall for direct calls.
        binding.callLogDetailVideoCallButton.setOnClickListener {
            Log.i("CallLogDetailFragment", "[CALL] Call log detail video call button clicked.")
            // check if call log is not null for recipient & recipients, so that call can be established
            callLogListViewModel.selectedCallLog.value?.let { callLogListModel ->
                if (callLogListModel.isDeletedGroup) {
                    requireContext().showInfoDialog(getString(R.string.call_log_deleted_group_call_not_allowed))
                    return@setOnClickListener
                }
                callLogListModel.recipient?.let { recipient ->
                    // Video call
                    callLogListModel.groupRecipients?.let { groupRecipients ->
                        CommunicationActions.startGroupCall(
                            requireActivity(),
                            recipient,
                            groupRecipients,
                            true,
                            callLogListModel.groupId
                        )
                    } ?: CommunicationActions.startVideoCall(requireActivity(), recipient)
                }
            }
        }
    }

    /**
     * Opens the conversation with the recipient of the selected call log.
     */
    private fun sendMessage() {
        // The thread id is looked up for the selected recipient, and the conversation screen gets
        // it together with the recipient's address under the "address", "thread_id" and "source"
        // extra keys.
        val threadId = DatabaseFactory.getThreadDatabase(requireActivity()).getThreadIdFor(callLogListViewModel.selectedCallLog.value?.recipient)
        val intent = Intent(requireActivity(), ConversationActivity::class.java)
        intent.putExtra("address", callLogListViewModel.selectedCallLog.value?.recipient?.address)
        intent.putExtra("thread_id", threadId)
        intent.putExtra("source", "CallLogDetailFragment")
        startActivity(intent)
    }

    private fun showConferenceCallEndReason() {
        // The end reason is read once here, and the click listener below keeps this value. A later
        // change to the selection does not change what the dialog shows.
        val callEndReason = callLogListViewModel.selectedCallLog.value?.callEndReason
        // The info button appears only when both conditions hold: the call is a group or
        // conference call, and it ended with a reason other than SUCCESS. Example: groupRecipients
        // is null, isConferenceCall is true, and the reason is a failure, so the button is
        // visible.
        binding.ivConferenceCallInfoButton.visibility =
            if ((callLogListViewModel.selectedCallLog.value?.groupRecipients != null || callLogListViewModel.selectedCallLog.value?.isConferenceCall == true) &&
                (callEndReason != null && callEndReason != CallEndOrFailReason.SUCCESS)
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // set onclick listener of info button to get conference call reason.
        binding.ivConferenceCallInfoButton.setOnClickListener {
            // The message is the localized end reason with an info symbol in front of it.
            val builder = AlertDialog.Builder(requireContext())
                .setIcon(R.drawable.ic_info)
                .setTitle(
                    requireActivity().resources.getString(
                        R.string.Call_log_detail_fragment__end_reason_title
                    )
                )
                .setMessage("ⓘ " + callEndReason?.toLocalizedString(requireContext()))
                .setCancelable(true)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.cancel()
                }
            builder.show()
        }
    }

    /**
     * Function to display dialog and delete call logs from database if user thinks so.
     */
    private fun deleteCallLog() {
        // Deletion starts only from the positive button. Cancel and back both just close this
        // dialog.
        val builder = AlertDialog.Builder(requireContext())
            .setIconAttribute(R.attr.dialog_alert_icon)
            .setTitle(
                requireActivity().resources.getString(
                    R.string.Call_log_detail_fragment__delete_call_dialog_title
                )
            )
            .setMessage(
                requireActivity().resources.getString(
                    R.string.Call_log_detail_fragment__delete_call_dialog_body
                )
            )
            .setCancelable(true)
            .setPositiveButton(R.string.delete) { dialog, _ ->
                callLogListViewModel.selectedCallLog.value?.details?.let {
                    // The progress dialog is indeterminate (true) and cannot be cancelled (false),
                    // so the user waits until the ViewModel finishes.
                    val progressDialog = ProgressDialog.show(
                        requireActivity(),
                        requireActivity().getString(R.string.ConversationListFragment_deleting),
                        requireActivity()
                            .getString(R.string.Call_log_detail_fragment__delete_call_process_message), true, false
                    ).apply {
                        // Navigating back is tied to the progress dialog's dismissal, so this
                        // screen closes only after the delete ends and the dialog is dismissed.
                        setOnDismissListener {
                            findNavController().popBackStack()
                        }
                    }
                    // The ViewModel receives the selected log's details and the progress dialog,
                    // which it is responsible for dismissing.
                    callLogListViewModel.deleteSelectedItemsFromDb(it, progressDialog)
                }
                // The confirmation dialog always closes. If details is null, nothing is deleted
                // and the screen stays open.
                dialog.cancel()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
        builder.show()
    }

    /**
     * This is called through the binding for a single participant of a conference log. The video
     * flag chooses between a direct video call and a direct voice call to that recipient.
     */
    override fun onCallUserClick(recipient: Recipient, video: Boolean) {
        if (video) {
            CommunicationActions.startVideoCall(requireActivity(), recipient)
        } else {
            CommunicationActions.startVoiceCall(requireActivity(), recipient)
        }
    }

    companion object
}
