/*
 * Shows a bottom sheet that offers to call back the person or group from a call log entry.
 * `createForMessageRecord` stores a serializable model in the fragment arguments. `onViewCreated`
 * reads that model back, resolves it to a `Recipient`, fills in the button label and name, and
 * then wires the button. The button starts a group, video or voice call and closes the sheet. If
 * the model is missing, the sheet opens with nothing filled in and no click action.
 */
package org.velreno.securesms.components.calllogview

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.msb.vatan.R
import org.prisanex.call.logging.Log
import org.velreno.securesms.database.Address
import org.velreno.securesms.databinding.BottomSheetDialogConversationCallBackBinding
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.CommunicationActions
import org.velreno.securesms.v2.base.BaseBottomSheetDialogFragment

class ConversationCallBackBottomSheetFragment : BaseBottomSheetDialogFragment<BottomSheetDialogConversationCallBackBinding>(
    BottomSheetDialogConversationCallBackBinding::inflate
) {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before the base `onCreate` runs, so the dialog built later uses this
        // theme.
        setStyle(STYLE_NORMAL, R.style.ConversationCallBackBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key must match the one written in `createForMessageRecord`. A missing or wrongly
        // typed argument returns early, leaving the views blank and the button without a listener.
        val callBackModel = (arguments?.getSerializable("CALL_BACK_MODEL") as? ConversationCallLogBottomSheetModel) ?: return
        val recipient = getRecipient(callBackModel)
        initViews(recipient, callBackModel.isVideo)
        initListeners(recipient, callBackModel.isVideo, callBackModel.groupId)
    }

    /**
     * Returns null when the fragment has no context or `Recipient.from` throws `AssertionError`.
     * Callers then show no name and attach no click action.
     */
    fun getRecipient(callBackModel: ConversationCallLogBottomSheetModel): Recipient? {
        return context?.let {
            try {
                Recipient.from(
                    it,
                    Address.fromSerialized(callBackModel.recipient),
                    false
                )
            } catch (e: AssertionError) {
                null
            }
        }
    }

    fun initViews(recipient: Recipient?, isVideoCall: Boolean) {
        // With no context the label becomes null, since `getString` is reached only through the
        // safe call.
        binding.btnCallBackCall.text = context?.getString(
            if (isVideoCall)
                R.string.MessageRecord_video_call
            else
                R.string.MessageRecord_audio_call
        )
        binding.tvCallBackUserName.text = recipient?.getName()
    }

    fun initListeners(recipient: Recipient?, isVideoCall: Boolean, groupId: String?) {
        // A null recipient leaves the button with no listener, so tapping it does nothing.
        recipient?.let {
            binding.btnCallBackCall.setOnClickListener {
                Log.i(TAG, "[CALL] Call back button clicked.")
                // The group check comes first, so a group recipient always gets a group call, with
                // `isVideoCall` passed along rather than choosing the branch.
                if (recipient.isGroupRecipient) {
                    // Each branch casts `context` to `FragmentActivity`, so the sheet must be
                    // hosted by one.
                    CommunicationActions.startGroupCall(
                        (context as FragmentActivity),
                        recipient,
                        recipient.participants,
                        isVideoCall,
                        groupId
                    )
                } else if (isVideoCall) {
                    CommunicationActions.startVideoCall(
                        context as FragmentActivity,
                        recipient
                    )
                } else {
                    CommunicationActions.startVoiceCall(
                        context as FragmentActivity,
                        recipient
                    )
                }
                // Dismisses after the call action returns, so the sheet closes once a call has
                // been requested.
                dismiss()
            }
        }
    }

    companion object {
        private const val TAG = "ConversationCallBackBottomSheetFragment"

        /**
         * Returns a new sheet whose arguments hold the model under the key that `onViewCreated`
         * reads.
         */
        fun createForMessageRecord(conversationCallLogBottomSheetModel: ConversationCallLogBottomSheetModel): DialogFragment {
            return ConversationCallBackBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("CALL_BACK_MODEL", conversationCallLogBottomSheetModel)
                }
            }
        }
    }
}
