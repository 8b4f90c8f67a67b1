/*
 * Drives a RecyclerView that mixes CallLogListModel rows with JoinCallModel rows, choosing the
 * layout by item class and diffing through each model's own checks. Call-log rows expand in place:
 * a tap flips the mutable isExpanded flag on the model inside currentList, rebinds visible holders
 * at once and animates the bounds change with a delayed transition. The RecyclerView reference
 * exists only between attach and detach; while it is null, transitions and holder refreshes for
 * other rows are skipped. Click handlers look up the model at click time by adapter position, so
 * they act on whatever item the row shows now.
 */
package org.velreno.securesms.v2.scenes.call_log.presentation.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import org.velreno.securesms.databinding.V2RowCallLogListItemViewBinding
import org.velreno.securesms.databinding.V2RowCallLogListJoinCallViewBinding
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel
import org.velreno.securesms.v2.scenes.call_log.data.JoinCallModel

class CallLogListAdapter(
    private val listItemClickListener: CallLogListItemClickListener
) : ListAdapter<Any, RecyclerView.ViewHolder>(CallLogListAdapterDiffUtil) {
    /**
     * Used for the expand transition and for finding visible holders by adapter position.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /**
     * Type 0 for a CallLogListModel, 1 for anything else; onCreateViewHolder maps 1 to the
     * join-call layout.
     */
    override fun getItemViewType(position: Int): Int = if (currentList[position] is CallLogListModel) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val binding = V2RowCallLogListItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CallLogViewHolder(binding)
            }
            else -> {
                val binding = V2RowCallLogListJoinCallViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                JoinCallViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = currentList[position]
        when (holder) {
            is CallLogViewHolder -> {
                (data as CallLogListModel).let { model ->
                    holder.item.apply {
                        val listenerRef = listItemClickListener
                        callLogListModel = model
                        // Reset on every bind so a reused view starts fully opaque.
                        v2RowCallLogListItemExpandPanel.alpha = 1f

                        v2RowCallLogListItemMainLayout.setOnClickListener {
                            // Null when the holder has no adapter position or the item there is
                            // not a call-log row; the tap is then ignored.
                            val clickedModel = currentModel(holder) ?: return@setOnClickListener

                            // In selection mode a tap selects or deselects instead of expanding.
                            if (listenerRef.isInSelectionMode()) {
                                listenerRef.callLogListItemShortClick(clickedModel)
                                return@setOnClickListener
                            }

                            toggleExpanded(holder.item, clickedModel)
                        }

                        v2RowCallLogListItemPanelCall.setOnClickListener {
                            val clickedModel = currentModel(holder) ?: return@setOnClickListener
                            // Rows without a recipient ignore the call buttons.
                            val recipient = clickedModel.recipient ?: return@setOnClickListener

                            // The third argument is false here and true for the video button
                            // below; everything else passed is the same.
                            listenerRef.callLogListItemButtonOnClick(
                                it, recipient, false, clickedModel.groupRecipients, clickedModel.groupId,
                                clickedModel.isDeletedGroup
                            )
                        }
                        v2RowCallLogListItemPanelVideo.setOnClickListener {
                            val clickedModel = currentModel(holder) ?: return@setOnClickListener
                            val recipient = clickedModel.recipient ?: return@setOnClickListener

                            listenerRef.callLogListItemButtonOnClick(
                                it, recipient, true, clickedModel.groupRecipients, clickedModel.groupId,
                                clickedModel.isDeletedGroup
                            )
                        }

                        v2RowCallLogListItemPanelInfo.setOnClickListener {
                            val clickedModel = currentModel(holder) ?: return@setOnClickListener

                            listenerRef.callLogListItemInfoClick(clickedModel)
                        }

                        // Returning true consumes the long press, so no click follows it; expanded
                        // rows are collapsed with animation before the listener is told.
                        v2RowCallLogListItemMainLayout.setOnLongClickListener {
                            val clickedModel = currentModel(holder) ?: return@setOnLongClickListener false

                            if (currentList.any { it is CallLogListModel && it.isExpanded }) {
                                beginExpandTransition()
                                collapseExpandedRows()
                            }

                            listenerRef.callLogListItemLongClick(clickedModel)
                            true
                        }

                        v2RowCallLogListItemContactAvatar.setCallLogAvatar(
                            model.recipient,
                            model.groupRecipients,
                            model.groupAvatarBitmap
                        )
                        // The second argument is true only when groupRecipients is null.
                        v2RowCallLogListItemContactAvatar.setAvatarClickHandler(
                            model.recipient,
                            model.groupRecipients == null
                        )
                    }
                }
            }

            is JoinCallViewHolder -> {
                val model = data as JoinCallModel
                holder.item.v2RowCallLogListView.setCallStarterModel(model, listItemClickListener)
            }
        }
    }

    /**
     * Does nothing while detached; otherwise the next layout change inside the RecyclerView
     * animates its bounds over 200 ms.
     */
    private fun beginExpandTransition() {
        recyclerView?.let { rv ->
            TransitionManager.beginDelayedTransition(
                rv,
                ChangeBounds().setDuration(EXPAND_ANIMATION_DURATION_MS)
            )
        }
    }

    /**
     * Example: with row B expanded, tapping row A starts one transition, clears B's flag and
     * rebinds B if visible, then sets A to true and rebinds it. At most one row stays expanded,
     * and tapping an expanded row just collapses it.
     */
    private fun toggleExpanded(binding: V2RowCallLogListItemViewBinding, model: CallLogListModel) {
        val willExpand = !model.isExpanded

        beginExpandTransition()
        if (willExpand) {
            collapseExpandedRows(except = model)
        }

        // Mutates the model held in currentList; no new list is submitted, so DiffUtil plays no
        // part.
        model.isExpanded = willExpand
        binding.callLogListModel = model
        // Rebinding immediately makes the layout change fall inside the transition begun above.
        binding.executePendingBindings()
    }

    /**
     * Clears isExpanded on every expanded call-log row except `except`, compared by reference.
     * Rows not on screen only lose the flag and show it on their next bind; visible rows are
     * rebound now.
     */
    private fun collapseExpandedRows(except: CallLogListModel? = null) {
        currentList.forEachIndexed { index, item ->
            val model = item as? CallLogListModel ?: return@forEachIndexed
            if (model === except || !model.isExpanded) return@forEachIndexed

            model.isExpanded = false

            val holder = recyclerView?.findViewHolderForAdapterPosition(index) as? CallLogViewHolder ?: return@forEachIndexed
            holder.item?.apply {
                callLogListModel = model
                executePendingBindings()
            }
        }
    }

    private fun currentModel(holder: RecyclerView.ViewHolder): CallLogListModel? {
        // NO_POSITION appears while a holder is being removed or is not yet laid out; such clicks
        // resolve to null.
        val position = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return null
        return currentList.getOrNull(position) as? CallLogListModel
    }

    inner class CallLogViewHolder(
        val item: V2RowCallLogListItemViewBinding
    ) : RecyclerView.ViewHolder(item.root)

    inner class JoinCallViewHolder(
        val item: V2RowCallLogListJoinCallViewBinding
    ) : RecyclerView.ViewHolder(item.root)

    companion object {
        private const val EXPAND_ANIMATION_DURATION_MS = 200L

        /**
         * Same-class pairs use the model's own checks; any other pair, including a call-log row
         * against a join-call row, falls back to ==.
         */
        private val CallLogListAdapterDiffUtil = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                return if (oldItem is CallLogListModel && newItem is CallLogListModel) oldItem.areItemsTheSame(newItem)
                else if (oldItem is JoinCallModel && newItem is JoinCallModel) oldItem.areItemsTheSame(newItem)
                else oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                return if (oldItem is CallLogListModel && newItem is CallLogListModel) oldItem.areContentsTheSame(newItem)
                else if (oldItem is JoinCallModel && newItem is JoinCallModel) oldItem.areContentsTheSame(newItem)
                else oldItem == newItem
            }
        }
    }
}
