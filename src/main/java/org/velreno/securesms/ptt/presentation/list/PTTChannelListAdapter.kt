/*
 * Shows a mixed list of section headers and channel rows in a RecyclerView. getItemViewType maps
 * each sealed item to type 0 (channel) or type 1 (header), and onCreateViewHolder inflates the
 * matching binding. onBindViewHolder fills that binding and forwards clicks to the listener, keyed
 * by channel id. updateItems swaps the list through DiffUtil so only changed rows are rebound.
 */
package org.velreno.securesms.ptt.presentation.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.msb.vatan.R
import org.velreno.securesms.databinding.ItemPttListBinding
import org.velreno.securesms.databinding.ItemPttSectionHeaderBinding

class PTTChannelListAdapter(
  private var items: List<PTTListItem>,
  private val pttChannelsClickListener: PTTChannelsClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Taken from the parent at holder creation so header rows can turn their string resource id into
   * text.
   */
  private var context: Context? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    context = parent.context

    // These numbers must match getItemViewType; any other value throws.
    return when (viewType) {
      0 -> {
        val binding =
          ItemPttListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        ChannelViewHolder(binding)
      }

      1 -> {
        val binding =
          ItemPttSectionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        SectionHeaderViewHolder(binding)
      }

      else -> throw IllegalArgumentException("Invalid view type")
    }
  }

  override fun getItemCount(): Int = items.size

  override fun getItemViewType(position: Int): Int {
    // The when is exhaustive over the sealed class, so a new item subclass needs a branch here and
    // in onBindViewHolder.
    return when (items[position]) {
      is PTTListItem.ChannelItem -> 0
      is PTTListItem.SectionHeader -> 1
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (val item = items[position]) {
      is PTTListItem.ChannelItem -> {
        holder as ChannelViewHolder
        val pttChannel = item.channel

        // Every visibility is set in both directions because holders are recycled; otherwise a
        // previous row's overlay, mute icon or dot would remain.
        holder.binding.viewPttSelectedOverlay.visibility =
          if (pttChannel.isSelected) View.VISIBLE else View.GONE

        // Each bind replaces the listeners, so they always capture this row's channel.
        holder.binding.root.setOnClickListener {
          pttChannelsClickListener.itemOnClickListener(pttChannel.channel.channelId)
        }

        // The listener's Boolean result tells the view whether the long press was consumed.
        holder.binding.root.setOnLongClickListener {
          pttChannelsClickListener.itemOnLongClickListener(pttChannel.channel.channelId, pttChannel.channel.isPinned, pttChannel.channel.title)
        }

        holder.binding.ivPttChannelSettings.setOnClickListener {
          pttChannelsClickListener.itemOnSettingsClickListener(pttChannel.channel.channelId)
        }

        holder.binding.ivPttChannelStatus.setOnClickListener {
          pttChannelsClickListener.itemOnStatusClickListener(pttChannel.channel.channelId)
        }

        holder.binding.tvPttChannelName.text = pttChannel.channel.title
        // Comparing with true treats a null isMuted as not muted.
        holder.binding.ivPttChannelMute.visibility = if (pttChannel.channel.isMuted == true) View.VISIBLE else View.GONE
        if (pttChannel.isActive) {
          holder.binding.ivPttChannelStatus.setImageResource(R.drawable.ic_ptt_channel_connected)
          holder.binding.ivPttChannelActiveDot.visibility = View.VISIBLE
        } else {
          holder.binding.ivPttChannelStatus.setImageResource(R.drawable.ic_ptt_channel_disconnected)
          holder.binding.ivPttChannelActiveDot.visibility = View.GONE
        }
        holder.binding.tvPttChannelInfo.text = pttChannel.channelDesc
      }

      is PTTListItem.SectionHeader -> {
        holder as SectionHeaderViewHolder
        context?.let { holder.binding.tvPttSectionTitle.text = it.getString(item.title) }
      }
    }
  }

  fun updateItems(newItems: List<PTTListItem>?) {
    val currentItems = items
    // A null list clears the adapter; DiffUtil then dispatches a removal of every old row.
    val finalNewItems = newItems ?: emptyList()

    // The diff is computed against the old list before items is replaced, and dispatch follows the
    // assignment so the adapter reports new sizes when RecyclerView queries it.
    val diff = DiffUtil.calculateDiff(PTTListDiffCallback(currentItems, finalNewItems))
    items = finalNewItems
    diff.dispatchUpdatesTo(this)
  }

  class ChannelViewHolder(val binding: ItemPttListBinding) : RecyclerView.ViewHolder(binding.root)

  class SectionHeaderViewHolder(val binding: ItemPttSectionHeaderBinding) : RecyclerView.ViewHolder(binding.root)

  class PTTListDiffCallback(
    private val oldList: List<PTTListItem>,
    private val newList: List<PTTListItem>
  ) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      val oldItem = oldList[oldItemPosition]
      val newItem = newList[newItemPosition]

      return when {
        // Headers match by string resource id and channels by channelId; a header and a channel
        // never match, so a type change becomes a removal plus an insertion.
        oldItem is PTTListItem.SectionHeader && newItem is PTTListItem.SectionHeader ->
          oldItem.title == newItem.title

        oldItem is PTTListItem.ChannelItem && newItem is PTTListItem.ChannelItem ->
          oldItem.channel.channel.channelId == newItem.channel.channel.channelId

        else -> false
      }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      val oldItem = oldList[oldItemPosition]
      val newItem = newList[newItemPosition]

      // Data class equality compares the nested UI model too, so a change in isSelected, isActive
      // or channelDesc rebinds that row.
      return oldItem == newItem
    }
  }
}
