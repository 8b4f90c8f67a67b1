/*
 * Shows the members of a broadcast being built as a RecyclerView list of one add-participants
 * header and recipient rows, both drawn with the same row binding. ListAdapter diffs each
 * submitted list through the model's own areItemsTheSame and areContentsTheSame. getItemViewType
 * maps the model type to view type 0 or 1, and onCreateViewHolder picks the holder class from that
 * number. Clicks go back through NewBroadcastClickListener: the header asks to add participants,
 * and a row's delete icon asks to remove that member.
 */
package org.velreno.securesms.v2.scenes.broadcast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.msb.vatan.R
import org.velreno.securesms.databinding.V2RowNewBroadcastItemBinding
import org.velreno.securesms.util.Throttler

class NewBroadcastAdapter(val addParticipantClickListener :NewBroadcastClickListener) :
    ListAdapter<BroadcastDetailModel, RecyclerView.ViewHolder>(BroadcastDetailAdapterDiffUtil)  {

    /**
     * Header taps are routed through this throttler; delete clicks on member rows are not.
     */
    private val itemClickThrottler = Throttler(1000)

    companion object{
        val BroadcastDetailAdapterDiffUtil = object :
            DiffUtil.ItemCallback<BroadcastDetailModel>() {
            override fun areItemsTheSame(
                oldItem: BroadcastDetailModel,
                newItem: BroadcastDetailModel
            ): Boolean =
                oldItem.areItemsTheSame(newItem)

            override fun areContentsTheSame(
                oldItem: BroadcastDetailModel,
                newItem: BroadcastDetailModel
            ): Boolean =
                oldItem.areContentsTheSame(newItem)

        }
    }

    /**
     * View types: 0 is the header and 1 a member row; onCreateViewHolder and onBindViewHolder rely
     * on these numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return when (currentList[position].type) {
            BroadcastAdapterType.HEADER -> 0

            BroadcastAdapterType.ITEM -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val binding =  V2RowNewBroadcastItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return BroadcastHeaderViewHolder(binding)
            }

            1 -> {
                val binding = V2RowNewBroadcastItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return BroadcastViewHolder(binding)
            }
            else -> {
                val binding =  V2RowNewBroadcastItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return BroadcastViewHolder(binding)
            }

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BroadcastViewHolder ->{

                val broadcastItemWithPosition = currentList[position]

                holder.item.setBroadcastDetailModel(broadcastItemWithPosition)

                // Shows the recipient's address string when the recipient has no name.
                holder.item.rowNewBroadcastNameTextview.text =
                    broadcastItemWithPosition.recipient.name
                        ?: broadcastItemWithPosition.recipient.address.toString()

                // The listener captures the model bound at this position, so the click reports the
                // item from the latest bind of this holder.
                holder.item.rowNewBroadcastDeleteCircleColorImageview.setOnClickListener {
                   addParticipantClickListener.onBroadcastDeleteItemClick(broadcastItemWithPosition)
                }

            }

            is BroadcastHeaderViewHolder -> {
                holder.item.rowNewBroadcastAvatarAvatarImageView.setImageResource(R.drawable.ic_add_account_ulak)
                // Hiding the delete icon here does not leak into member rows: holders are recycled
                // only within their view type, and member rows never change this visibility.
                holder.item.rowNewBroadcastDeleteCircleColorImageview.visibility = View.GONE
                holder.item.rowNewBroadcastNameTextview.text = holder.itemView.context.getString(R.string.RecipientPreferenceActivity_add_participants)
                holder.item.root.setOnClickListener {
                    itemClickThrottler.publish {
                        addParticipantClickListener.onBroadcastItemClick()
                    }
                }

            }
        }
    }

    inner class BroadcastHeaderViewHolder(val item: V2RowNewBroadcastItemBinding): RecyclerView.ViewHolder(item.root)


    inner class BroadcastViewHolder(val item: V2RowNewBroadcastItemBinding): RecyclerView.ViewHolder(item.root)
}

/**
 * Binding adapter of the new broadcast member list: makes the adapter on first use with the
 * screen's click listener, then submits each list.
 */
fun callNewBroadcastRecycler(recyclerView: RecyclerView, items: List<BroadcastDetailModel>?, listener: NewBroadcastClickListener?) {
    // The adapter is made only once a listener is known; until then, submitted lists are dropped
    // because the cast below yields null.
    if (recyclerView.adapter == null && listener != null) {
        // Keeps any layout manager already set in the layout.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = NewBroadcastAdapter(listener)
    }
    (recyclerView.adapter as? NewBroadcastAdapter)?.submitList(items?.toList())
}
