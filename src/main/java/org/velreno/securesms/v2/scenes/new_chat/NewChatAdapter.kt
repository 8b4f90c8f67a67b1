/*
 * Shows the new-chat screen's mixed list in one RecyclerView: recipients, info text, create-group
 * and create-channel actions, a loading row, no-result and error rows, headers, and a new-type
 * entry. getItemViewType maps each item in currentList to an integer view type, and
 * onCreateViewHolder inflates the row binding for that integer. onBindViewHolder then picks its
 * branch by the holder's class and casts the item at the same position back to the model it
 * expects. Taps go to the NewChatClickListener passed in, all gated by one shared Throttler, while
 * newChatRecycler attaches the adapter once and then feeds it lists that NewChatDiffUtil compares.
 */
package org.velreno.securesms.v2.scenes.new_chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.components.AvatarDialog
import org.velreno.securesms.database.Address
import org.velreno.securesms.databinding.V2RowNewChatListCreateChannelItemBinding
import org.velreno.securesms.databinding.V2RowNewChatListCreateGroupItemBinding
import org.velreno.securesms.databinding.V2RowNewChatListErrorItemBinding
import org.velreno.securesms.databinding.V2RowNewChatListHeaderItemBinding
import org.velreno.securesms.databinding.V2RowNewChatListInfoItemBinding
import org.velreno.securesms.databinding.V2RowNewChatListLoadMoreProgressBarItemBinding
import org.velreno.securesms.databinding.V2RowNewChatListNoResultItemBinding
import org.velreno.securesms.databinding.V2RowNewChatListRecipientItemBinding
import org.velreno.securesms.databinding.V2RowNewChatNewTypeItemBinding
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.Throttler
import org.velreno.securesms.util.toDp

/**
 * ListAdapter over Any, so the list can hold model objects, plain Strings and Int markers side by
 * side; the type checks in getItemViewType and onBindViewHolder must agree for every kind of item.
 */
class NewChatAdapter(
    private val listItemClickListener: NewChatClickListener
): ListAdapter<Any, RecyclerView.ViewHolder>(NewChatDiffUtil) {

    /**
     * One throttler instance guards every click listener set below, so recipient, avatar, create,
     * retry and new-type taps all share its 1000 ms window rather than each row having its own.
     */
    private val itemClickThrottler: Throttler = Throttler(1000L)

    /**
     * Only view types 0, 1, 2, 4, 5, 6, 7 and 8 are listed; any other value, including the 3 that
     * getItemViewType returns for unmatched items, falls to else and inflates a header row. Each
     * binding is inflated with attachToRoot false because RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            0 -> RecipientViewHolder(
                V2RowNewChatListRecipientItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            1 -> InfoViewHolder(
                V2RowNewChatListInfoItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            2 -> CreateGroupViewHolder(
                V2RowNewChatListCreateGroupItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            8 -> CreateChannelViewHolder(
                V2RowNewChatListCreateChannelItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            4 -> ProgressBarViewHolder(
                V2RowNewChatListLoadMoreProgressBarItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            5 -> NoResultViewHolder(
                V2RowNewChatListNoResultItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            6 -> ErrorViewHolder(
                V2RowNewChatListErrorItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            7 -> NewTypeViewHolder(
                V2RowNewChatNewTypeItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            else -> HeaderViewHolder(
                V2RowNewChatListHeaderItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }
    }

    /**
     * Branches on the holder class, not the view type, and each cast of currentList[position] must
     * match the item kind that getItemViewType sent to that holder, or the cast throws
     * ClassCastException. Listeners are set again on every bind, so a recycled holder always acts
     * on the model now at its position.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (viewHolder is RecipientViewHolder) {
            val model = currentList[position]!! as NewChatModel
            val holder = viewHolder as RecipientViewHolder
            holder.item.newChatItem = model
            holder.item.v2RowNewChatListItemRecipientAvatarImageView.apply {
                // The margin is reapplied on every bind; assigning layoutParams back makes the
                // view lay out again with the new start margin.
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = 16.toDp(holder.itemView.context)
                layoutParams = params
            }
            holder.item.v2RowNewChatListItemRecipientAvatarImageView.setOnClickListener {
                itemClickThrottler.publish {
                    with(model.recipient) {
                        // System users and both bot kinds get no avatar dialog, though the tap
                        // still passes through the throttler.
                        if (isSystemUser(holder.itemView.context)
                            || isMasterBot
                            || isStandartBot
                        ) {
                            //do nothing not show dialog
                        } else {
                            AvatarDialog.avatarDialog(model.recipient, holder.itemView.context)
                        }
                    }
                }
            }
            // The whole row reports the recipient model, while the avatar image set up above
            // handles its own tap to open the dialog.
            holder.item.root.setOnClickListener {
                itemClickThrottler.publish {
                    listItemClickListener.onRecipientItemClick(model)
                }
            }
        } else if (viewHolder is InfoViewHolder) {
            // Info rows are plain String items, bound straight into the infoMessage variable.
            val model = currentList[position]!! as String
            val holder = viewHolder as InfoViewHolder
            holder.item.infoMessage = model
        } else if (viewHolder is CreateGroupViewHolder) {
            // Create-group rows read nothing from the list; only the margin and the click listener
            // are set.
            val holder = viewHolder as CreateGroupViewHolder
            holder.item.v2RowNewChatListCreateGroupItemImageView.apply {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = 16.toDp(holder.itemView.context)
                layoutParams = params
            }
            holder.item.root.setOnClickListener {
                itemClickThrottler.publish {
                    listItemClickListener.onCreateGroupItemClick()
                }
            }
        } else if (viewHolder is CreateChannelViewHolder) {
            val holder = viewHolder as CreateChannelViewHolder
            // The channel binding uses a view id named for the create-group image, and gives it
            // the same 16 start margin.
            holder.item.v2RowNewChatListCreateGroupItemImageView.apply {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = 16.toDp(holder.itemView.context)
                layoutParams = params
            }
            holder.item.root.setOnClickListener {
                itemClickThrottler.publish {
                    listItemClickListener.onCreateChannelItemClick()
                }
            }
        } else if (viewHolder is ProgressBarViewHolder) {
            // nothing to bind for the loading row
        } else if (viewHolder is NoResultViewHolder) {
            // Only the searchText of the model is bound.
            val model = currentList[position]!! as NewChatNoResultModel
            val holder = viewHolder as NoResultViewHolder
            holder.item.searchText = model.searchText
        } else if (viewHolder is HeaderViewHolder) {
            val model = currentList[position]!! as NewChatHeaderModel
            val holder = viewHolder as HeaderViewHolder
            holder.item.newChatHeaderItem = model
        } else if (viewHolder is ErrorViewHolder) {
            val model = currentList[position]!! as NewChatErrorModel
            val holder = viewHolder as ErrorViewHolder
            holder.item.newChatErrorItem = model
            // Only the retry text view is clickable here, not the whole error row.
            holder.item.v2RowNewChatListErrorItemRetryTextView.setOnClickListener {
                itemClickThrottler.publish {
                    listItemClickListener.onErrorItemClick()
                }
            }
        } else if (viewHolder is NewTypeViewHolder) {
            val model = currentList[position]!! as NewChatNewTypeModel
            val holder = viewHolder as NewTypeViewHolder
            holder.item.newChatNewTypeModel = model
            // The row gets a recipient built from Address.UNKNOWN rather than one derived from
            // model.number.
            holder.item.recipient = Recipient.from(holder.itemView.context, Address.UNKNOWN, true)
            holder.item.root.setOnClickListener {
                itemClickThrottler.publish {
                    // The listener receives only the number from the model.
                    listItemClickListener.onNewTypeItemClick(model.number)
                }
            }
        }
    }

    /**
     * Checked top to bottom: NewChatModel gives 0 and String gives 1. An item equal to the Int 7
     * gives 2 (create group), 9 gives 8 (create channel), and 8 gives 4 (progress bar). The three
     * models that follow give 5, 6 and 7. Anything else, such as a NewChatHeaderModel, gives 3 and
     * becomes a header. The item value and the view type differ, so the item 9 yields view type 8.
     */
    override fun getItemViewType(position: Int): Int {
        val item = currentList[position]
        return when(item) {
            is NewChatModel -> 0
            is String -> 1
            7 -> 2
            9 -> 8
            8 -> 4
            is NewChatNoResultModel -> 5
            is NewChatErrorModel -> 6
            is NewChatNewTypeModel -> 7
            else -> 3
        }
    }

    /**
     * Each holder only keeps its binding so onBindViewHolder can set its variables and views.
     */
    inner class RecipientViewHolder(val item: V2RowNewChatListRecipientItemBinding) : RecyclerView.ViewHolder(item.root)

    inner class InfoViewHolder(val item: V2RowNewChatListInfoItemBinding) : RecyclerView.ViewHolder(item.root)

    inner class CreateGroupViewHolder(val item: V2RowNewChatListCreateGroupItemBinding) : RecyclerView.ViewHolder(item.root)

    inner class CreateChannelViewHolder(val item: V2RowNewChatListCreateChannelItemBinding) : RecyclerView.ViewHolder(item.root)

    /**
     * The binding is private because nothing is bound on this row.
     */
    inner class ProgressBarViewHolder(private val item: V2RowNewChatListLoadMoreProgressBarItemBinding) : RecyclerView.ViewHolder(item.root)

    inner class NoResultViewHolder(val item: V2RowNewChatListNoResultItemBinding) : RecyclerView.ViewHolder(item.root)

    inner class HeaderViewHolder(val item: V2RowNewChatListHeaderItemBinding) : RecyclerView.ViewHolder(item.root)

    inner class ErrorViewHolder(val item: V2RowNewChatListErrorItemBinding) : RecyclerView.ViewHolder(item.root)

    inner class NewTypeViewHolder(val item: V2RowNewChatNewTypeItemBinding) : RecyclerView.ViewHolder(item.root)

    companion object {

        @JvmField
        val NewChatDiffUtil: DiffUtil.ItemCallback<Any> = object : DiffUtil.ItemCallback<Any>() {
            // Four model types compare themselves through their own areItemsTheSame. Any other
            // pair falls back to ==, including NewChatErrorModel, Strings, Ints or two items of
            // different classes, so equal Int markers and equal Strings count as the same item.
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                if (oldItem is NewChatModel && newItem is NewChatModel) {
                    return oldItem.areItemsTheSame(newItem)
                }

                if (oldItem is NewChatHeaderModel && newItem is NewChatHeaderModel) {
                    return oldItem.areItemsTheSame(newItem)
                }

                if (oldItem is NewChatNoResultModel && newItem is NewChatNoResultModel) {
                    return oldItem.areItemsTheSame(newItem)
                }

                if (oldItem is NewChatNewTypeModel && newItem is NewChatNewTypeModel) {
                    return oldItem.areItemsTheSame(newItem)
                }
                return oldItem == newItem
            }

            // Same dispatch as above, but for contents. When areItemsTheSame is true and this is
            // false, the row is rebound in place instead of being removed and inserted.
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                if (oldItem is NewChatModel && newItem is NewChatModel) {
                    return oldItem.areContentsTheSame(newItem)
                }

                if (oldItem is NewChatHeaderModel && newItem is NewChatHeaderModel) {
                    return oldItem.areContentsTheSame(newItem)
                }

                if (oldItem is NewChatNoResultModel && newItem is NewChatNoResultModel) {
                    return oldItem.areContentsTheSame(newItem)
                }

                if (oldItem is NewChatNewTypeModel && newItem is NewChatNewTypeModel) {
                    return oldItem.areContentsTheSame(newItem)
                }
                return oldItem == newItem
            }

        }
    }
}

/**
 * Binding adapter of the new chat list: makes the adapter on first use with the fragment's click
 * listener, then submits a copy of each list (the view model edits its list in place).
 */
fun newChatRecycler(recyclerView: RecyclerView, items: List<Any>?, listener: NewChatClickListener?) {
    // The adapter is created only when none is attached and a listener is given. If the listener
    // is null on the first call, nothing is attached, and the submit below does nothing because
    // the as? cast yields null.
    if (recyclerView.adapter == null && listener != null) {
        // A layout manager that is already set, for example from XML, is kept.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = NewChatAdapter(listener)
    }
    (recyclerView.adapter as? NewChatAdapter)?.submitList(items?.toList())
}
