/*
 * A call banner shows an ongoing call that the user can join. setCallStarterModel is the entry
 * point. It fills in the caller avatar, a title, a description line, the join button, a
 * participant count, and up to two participant avatars with a "+N" overflow label. Every step sets
 * both the content and the visibility of the views it touches, so binding a new model replaces
 * everything the previous model showed.
 */
package org.velreno.securesms.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import org.msb.vatan.R
import org.velreno.securesms.databinding.JoinCallViewLayoutBinding
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.v2.scenes.call_log.data.JoinCallModel
import org.velreno.securesms.v2.scenes.call_log.presentation.adapter.CallLogListItemClickListener

class JoinCallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with attachToParent set to true adds the layout's children directly into this
     * ConstraintLayout when the view is constructed.
     */
    private var binding: JoinCallViewLayoutBinding =
        JoinCallViewLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    private var currentModel: JoinCallModel? = null

    /**
     * Call this again with another model to rebind. The three init steps do not depend on each
     * other's results.
     */
    fun setCallStarterModel(callModel: JoinCallModel, listener: CallLogListItemClickListener) {
        currentModel = callModel
        initCallerViews(callModel)
        initButtons(callModel, listener)
        initParticipantViews(callModel)
    }

    fun initCallerViews(callModel: JoinCallModel) {

        binding.joinCallViewCallerAvatar.setCallLogAvatar(
            callModel.recipient,
            callModel.groupRecipients,
            callModel.groupAvatarBitmap
        )

        // The title is chosen in priority order. A group name comes first, shown as "Group /
        // Caller" when a caller name exists. Next are the active participants' names, then the
        // recipient's name, and last the generic active-call text.
        val finalGroupName = if (!callModel.groupName.isNullOrEmpty()) {
            if (!callModel.callerName.isNullOrEmpty()) {
                "${callModel.groupName} / ${callModel.callerName}"
            } else {
                callModel.groupName
            }
        } else {
            val activeParticipants = callModel.activeParticipants

            if (!activeParticipants.isNullOrEmpty()) {
                // With more than two participants, the title is the first name plus a plural
                // phrase for the rest. For example, 5 participants give the first name & the
                // plural text for 4.
                if (activeParticipants.size > 2) {
                    val firstName = activeParticipants[0]?.getCallRecipientName(context)
                    val others = activeParticipants.size - 1

                    "$firstName & ${
                        context.resources.getQuantityString(
                            R.plurals.Call_log_list_recipients_text,
                            others,
                            others
                        )
                    }"

                } else {
                    // One or two participants are joined directly, giving "A & B".
                    activeParticipants.map { it?.getCallRecipientName(context) }.joinToString(" & ")
                }
            } else {
                // Reached only when there is no group name and no participants. The recipient's
                // name is wrapped in the conference-started text when isConference is set.
                callModel.recipient?.let { recipient ->
                    if (callModel.isConference) {
                        context.getString(
                            R.string.JoinCallView_conference_call_started,
                            recipient.getCallRecipientName(context)
                        )
                    } else {
                        recipient.getCallRecipientName(context)
                    }
                } ?: context.getString(R.string.JoinCallView_active_call)
            }
        }

        binding.joinCallViewCallerText.text = finalGroupName

        // Video is checked first, so a video conference shows the video text rather than the group
        // text.
        val descriptionText = when {
            callModel.isVideoCall -> context.getString(R.string.JoinCallView_video_call_in_progress)
            callModel.isConference -> context.getString(R.string.JoinCallView_group_call_in_progress)
            else -> context.getString(R.string.JoinCallView_call_in_progress)
        }

        binding.joinCallViewDescriptionText.text = descriptionText
    }

    fun initButtons(callModel: JoinCallModel, listener: CallLogListItemClickListener) {
        binding.joinCallViewJoinButton.visibility = View.VISIBLE
        // The listener receives the model that was captured when this binding was made.
        binding.joinCallViewJoinButton.setOnClickListener { listener.onJoinCallClicked(callModel) }
    }

    fun initParticipantViews(callModel: JoinCallModel) {
        val participants = callModel.activeParticipants
        // A null list counts as zero, which hides the count and all avatar views.
        val participantCount = participants?.size ?: 0

        if (participantCount > 0) {
            binding.joinCallViewParticipantCountText.visibility = View.VISIBLE
            binding.joinCallViewParticipantCountText.text = context.resources.getQuantityString(
                R.plurals.JoinCallView_participant_count,
                participantCount,
                participantCount
            )

            showParticipantAvatars(callModel)
        } else {
            binding.joinCallViewParticipantCountText.visibility = View.GONE
            hideParticipantAvatars()
        }
    }

    fun showParticipantAvatars(callModel: JoinCallModel) {

        // Only the first two entries get avatar slots. The early return does not happen in
        // practice, because initParticipantViews calls this only when the count is above zero.
        val participants = callModel.activeParticipants?.take(2) ?: return

        // Each slot is hidden when its entry is missing or null.
        if (participants.isNullOrEmpty() || participants[0] == null) {
            binding.joinCallViewFirstAvatar.visibility = GONE
        } else {
            binding.joinCallViewFirstAvatar.visibility = VISIBLE
            binding.joinCallViewFirstAvatar.setAvatar(GlideApp.with(context), participants[0], false)
        }

        if (participants.size <= 1 || participants[1] == null) {
            binding.joinCallViewSecondAvatar.visibility = GONE
        } else {
            binding.joinCallViewSecondAvatar.visibility = VISIBLE
            binding.joinCallViewSecondAvatar.setAvatar(GlideApp.with(context), participants[1], false)
        }

        // The overflow is the full list size minus the two avatar slots, and null entries are
        // counted too. For example, 5 participants give "+3", while 1 or 2 give zero or less and
        // the label is hidden.
        val numberOfParticipants = callModel.activeParticipants?.size?.minus(2)

        if(numberOfParticipants != null && numberOfParticipants >0){
            binding.joinCallViewParticipantSizeText.apply {
                text = "+$numberOfParticipants"
                visibility = View.VISIBLE
            }
        } else {
            binding.joinCallViewParticipantSizeText.apply {
                text = ""
                visibility = View.GONE
            }
        }
    }

    /**
     * All avatar and overflow views are reset so that a rebound view does not keep participants
     * from an earlier model.
     */
    fun hideParticipantAvatars() {
        binding.joinCallViewFirstAvatar.visibility = GONE
        binding.joinCallViewSecondAvatar.visibility = GONE
        binding.joinCallViewParticipantSizeText.text = ""
        binding.joinCallViewParticipantSizeText.visibility = GONE
    }
}
