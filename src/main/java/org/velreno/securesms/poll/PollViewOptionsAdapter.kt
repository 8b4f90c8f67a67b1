/*
 * Shows a poll's options in a RecyclerView, each row with its text, vote count, up to two voter
 * avatars and a progress bar animated from oldProgress to progress. A row click changes the local
 * user's vote directly in the shared options list. modifyRecipients edits recipients and selected,
 * setNewProgress rescales every bar against the most-voted option, and the listener receives the
 * changed indices before the affected rows are rebound. revertVote undoes such a change from the
 * same index map, and setNewOptions swaps in a new list, notifying only rows whose content
 * differs.
 */
package org.velreno.securesms.poll

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.recyclerview.widget.RecyclerView

import org.msb.vatan.R
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.model.MessageRecord
import org.velreno.securesms.databinding.RowPollViewOptionItemBinding
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.Util
import org.velreno.securesms.util.VibrateUtil
import org.velreno.securesms.v2.base.FlavorsValue
import org.whispersystems.signalservice.internal.push.PollOptionDetailDTO

class PollViewOptionsAdapter(
    private val context: Context,
    var options: List<PollOption>,
    private val isMultiSelect: Boolean,
    private val isOutgoing: Boolean,
    private val selectedConversationItems: Set<MessageRecord>,
    private val pollViewClickListener: PollViewClickListener
) :
    RecyclerView.Adapter<PollViewOptionsAdapter.PollViewOptionsViewHolder>() {

    /**
     * Starts at 0, so binds before the first click or options update jump straight to their value;
     * both of those set it to 200 ms, and the click debounce reuses it as its window.
     */
    private var animationDuration = 0L
    private var lastClickTime = 0L

    interface PollViewClickListener {
        /**
         * votes maps an option index to whether the local user had voted for it before the click,
         * so true means that vote was just removed; it is empty for clicks made while conversation
         * items are selected.
         */
        fun onItemClick(options: List<PollOption>, votes: HashMap<Int, Boolean>)
    }

    inner class PollViewOptionsViewHolder(val item: RowPollViewOptionItemBinding) :
        RecyclerView.ViewHolder(item.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollViewOptionsViewHolder {
        return PollViewOptionsViewHolder(
            RowPollViewOptionItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: PollViewOptionsViewHolder, position: Int) {

        val details = options[position].recipients
        if (isOutgoing && FlavorsValue.equals("enerjim")) {
            holder.item.rowPollViewOptionNameTextView.setTextColor(context.getColor(R.color.gray60))
            holder.item.rowPollViewOptionVoteCount.setTextColor(context.getColor(R.color.gray60))
        }
        holder.item.rowPollViewOptionNameTextView.text = options[position].text
        holder.item.rowPollViewOptionVoteCount.text = details.size.toString()
        // Reset first because holders are recycled; only a match on the local number below checks
        // it again.
        holder.item.rowPollViewOptionSelectRadioButton.isChecked = false
        val selfAddress = TextSecurePreferences.getLocalNumber(context)

        for (detail in options[position].recipients) {
            if (detail.address == selfAddress) {
                holder.item.rowPollViewOptionSelectRadioButton.isChecked = true
                // selected is only ever set to true here, so clearing it is left to
                // modifyRecipients and revertVote.
                options[position].selected = true
            }
        }

        when {
            // Vote count decides the avatars: none clears both views, one fills only the
            // BeforeLast view, and two or more fill both from the first two recipients, with
            // details[0] in the Last view.
            details.isEmpty() -> {
                holder.item.rowPollViewOptionAvatarViewLast.clear()
                holder.item.rowPollViewOptionAvatarViewBeforeLast.clear()
                // Animates to 0 whatever the stored progress is, since the option has no votes.
                val animator = ObjectAnimator.ofInt(
                    holder.item.rowPollViewOptionProgressIndicator,
                    "progress",
                    options[position].oldProgress,
                    0
                )
                animator.duration = animationDuration
                animator.interpolator = DecelerateInterpolator()
                animator.start()
            }

            details.size == 1 -> {
                val recipientLast = Recipient.from(
                    context, Address.fromSerialized(details[0].address), false
                )

                holder.item.rowPollViewOptionAvatarViewBeforeLast.setAvatarWithSelfProfileImage(
                    recipientLast,
                    true
                )

                holder.item.rowPollViewOptionAvatarViewLast.clear()
                val animator = ObjectAnimator.ofInt(
                    holder.item.rowPollViewOptionProgressIndicator,
                    "progress",
                    options[position].oldProgress,
                    options[position].progress
                )
                animator.duration = animationDuration
                animator.interpolator = DecelerateInterpolator()
                animator.start()
            }

            else -> {
                val recipientBeforeLast = Recipient.from(
                    context, Address.fromSerialized(details[0].address), false
                )
                val recipientLast = Recipient.from(
                    context, Address.fromSerialized(details[1].address), false
                )
                holder.item.rowPollViewOptionAvatarViewLast.setAvatarWithSelfProfileImage(
                    recipientBeforeLast,
                    true
                )

                holder.item.rowPollViewOptionAvatarViewBeforeLast.setAvatarWithSelfProfileImage(
                    recipientLast,
                    true
                )

                val animator = ObjectAnimator.ofInt(
                    holder.item.rowPollViewOptionProgressIndicator,
                    "progress",
                    options[position].oldProgress,
                    options[position].progress
                )
                animator.duration = animationDuration
                animator.interpolator = DecelerateInterpolator()
                animator.start()
            }
        }




        holder.itemView.setOnClickListener {

            // While conversation items are selected, a click is only forwarded with an empty map
            // and no vote changes.
            if (selectedConversationItems.isNotEmpty()) {
                pollViewClickListener.onItemClick(
                    options,
                    hashMapOf()
                )
                return@setOnClickListener
            }

            // Offline, or with the server service not ready, the click is dropped silently.
            if (!Util.isNetworkAvailable(context) || !TextSecurePreferences.getIsServerServiceReady(
                    context
                )
            ) {
                return@setOnClickListener
            }

            //ignore clicks that arrive before the last animation has finished
            val clickTime = System.currentTimeMillis()
            // While animationDuration is still 0 no click is dropped; after that, clicks at 1000
            // and 1150 ms drop the second, since 150 < 200.
            if ((clickTime - lastClickTime) < animationDuration) return@setOnClickListener
            lastClickTime = clickTime

            VibrateUtil.vibrateTickStrong(context)

            var whichIndexIsSelected: Int = options.indexOfFirst { it.selected }

            animationDuration = 200L

            val changedOptions: HashMap<Int, Boolean> = hashMapOf()
            val positions = mutableSetOf<Int>()
            positions.add(holder.bindingAdapterPosition)
            // In single-select mode, picking a different option first withdraws the local vote
            // from the one already selected; passing true to modifyRecipients means remove.
            if (!isMultiSelect && whichIndexIsSelected != -1 && whichIndexIsSelected != holder.bindingAdapterPosition) {
                modifyRecipients(whichIndexIsSelected, selfAddress!!, true)
                changedOptions[whichIndexIsSelected] = true
                positions.add(whichIndexIsSelected)
            }
            // The radio state from the last bind is the vote state before this click.
            val isChecked =
                holder.item.rowPollViewOptionSelectRadioButton.isChecked
            modifyRecipients(holder.bindingAdapterPosition, selfAddress!!, isChecked)

            changedOptions[holder.bindingAdapterPosition] = isChecked

            pollViewClickListener.onItemClick(
                options,
                changedOptions
            )

            // Must run after modifyRecipients so the counts are current; it also adds every row
            // whose bar changed to positions.
            setNewProgress(positions)

            for (position in positions) notifyItemChanged(position)
        }
    }

    /**
     * isChecked true removes the local address if present; false adds it with the current time
     * unless it is already there. The list is copied and reassigned rather than edited in place,
     * and selected ends as the opposite of isChecked.
     */
    fun modifyRecipients(index: Int, selfAddress: String, isChecked: Boolean) {
        var otherRecipientDetails = options[index].recipients.toMutableList()
        var selfRecipientDetail = otherRecipientDetails.find { it.address == selfAddress }
        if (isChecked) {
            selfRecipientDetail?.let { otherRecipientDetails.remove(it) }
        } else if (selfRecipientDetail == null) {
            otherRecipientDetails.add(
                PollOptionDetailDTO(
                    selfAddress,
                    System.currentTimeMillis()
                )
            )
        }
        options[index].recipients = otherRecipientDetails
        options[index].selected = !isChecked
    }

    /**
     * Undoes a click using the map sent to onItemClick: a true entry adds the local vote back with
     * a new timestamp, a false one removes it, and selected takes the entry's value. Progress and
     * the affected rows are then refreshed as after a click.
     */
    internal fun revertVote(votes: HashMap<Int, Boolean>) {
        val selfAddress = TextSecurePreferences.getLocalNumber(context)
        val positions = mutableSetOf<Int>()
        for (entry in votes) {
            var myVote = entry.key
            val vote = entry.value
            var otherRecipientDetails = options[myVote].recipients.toMutableList()
            var selfRecipientDetail = otherRecipientDetails.find { it.address == selfAddress }
            if (vote) {
                otherRecipientDetails.add(
                    PollOptionDetailDTO(
                        selfAddress,
                        System.currentTimeMillis()
                    )
                )
            } else {
                selfRecipientDetail?.let { otherRecipientDetails.remove(it) }
            }
            options[myVote].recipients = otherRecipientDetails
            options[myVote].selected = vote
            positions.add(myVote)
        }
        setNewProgress(positions)
        for (changedPos in positions) notifyItemChanged(changedPos)
    }

    private fun setNewProgress(positions: MutableSet<Int>) {
        // Bars are relative to the most-voted option, not to the total: counts 3, 1 and 0 give
        // 100, 33 and 0. When every count is 0, 0f/0 is NaN and toInt turns it into 0.
        val maxSize = options.maxOf { it.recipients.size }
        for (i in options.indices) {
            var percentage = (options[i].recipients.size * 100).toFloat() / maxSize
            // Keeps any nonzero vote visible: with a maximum of 200, one vote gives 0.5, raised to
            // 1.
            if (percentage > 0.0f && percentage < 1.0f) percentage = 1.0f

            val percentageInt = percentage.toInt()
            if (percentageInt != options[i].progress) {
                // The previous value is kept so the next bind animates from it.
                options[i].oldProgress = options[i].progress
                options[i].progress = percentageInt

                positions.add(i)
            }
        }
    }

    internal fun setNewOptions(newOptions: List<PollOption>) {
        // Copied before the swap so rows can be compared index by index.
        val oldOptions = ArrayList(options)
        options = newOptions

        // Compare old and new options
        animationDuration = 200L
        // With the same option count, only changed rows are notified; otherwise the whole list.
        if (oldOptions.size == newOptions.size) {
            options.indices.forEach {
                if (oldOptions[it].index != newOptions[it].index
                    || oldOptions[it].text != newOptions[it].text
                    || oldOptions[it].progress != newOptions[it].progress
                    || !areRecipientsSame(oldOptions[it].recipients, newOptions[it].recipients)
                ) notifyItemChanged(it)
            }
        } else notifyDataSetChanged()
    }

    /**
     * Equal only when both lists hold the same addresses in the same order; timestamps are
     * ignored, so a reordering counts as a change.
     */
    private fun areRecipientsSame(
        oldRecipients: List<PollOptionDetailDTO>,
        newRecipients: List<PollOptionDetailDTO>
    ): Boolean {
        if (oldRecipients.size != newRecipients.size) return false
        val zipped = oldRecipients.zip(newRecipients)
        for ((oldRecipient, newRecipient) in zipped) {
            if (oldRecipient.address != newRecipient.address) {
                return false
            }
        }
        return true
    }

}
