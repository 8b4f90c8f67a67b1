/*
 * Shows the call entries of one call log as RecyclerView rows and uses ListAdapter's DiffUtil to
 * apply list changes. The diff callback passes both identity and content checks to the model's own
 * comparison methods. Each row's data binding receives its CallLogListModel. A row whose end
 * reason is set and is not SUCCESS gets an arrow icon, and tapping the row shows or hides the
 * end-reason text and flips the arrow. Other rows hide both views and do nothing when tapped.
 */
package org.velreno.securesms.v2.scenes.call_log_detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.msb.vatan.R
import org.prisanex.call.CallEndOrFailReason
import org.velreno.securesms.databinding.V2RowCallLogDetailListItemViewBinding
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel

class CallLogDetailAdapter : ListAdapter<CallLogListModel, RecyclerView.ViewHolder>(CallLogDetailListAdapterDiffUtil) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CallLogDetailViewHolder(
            V2RowCallLogDetailListItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    /**
     * Every visibility and click listener is set again on each bind because holders are recycled.
     * Without the else branch, a reused row could keep an arrow or a toggle from an earlier failed
     * call.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The model is given to the binding, and the layout fills in the row text from it.
        val callLogListModel: CallLogListModel = getItem(position)
        (holder as CallLogDetailViewHolder).item.callLogListModel = callLogListModel
        // Toggle the end reason view and swap the arrow icon on click
        if (callLogListModel.callEndReason != null && callLogListModel.callEndReason != CallEndOrFailReason.SUCCESS) {
            // Each bind starts a failed-call row collapsed, whatever state the recycled view was
            // left in.
            holder.item.ivCallMoreDetails.visibility = View.VISIBLE
            holder.item.tvCallEndReason.visibility = View.GONE
            holder.item.ivCallMoreDetails.setImageResource(R.drawable.ic_keyboard_arrow_down_white_36dp)
            // The current visibility of the end-reason text decides each tap. The first tap
            // expands the row and the next one collapses it.
            holder.item.root.setOnClickListener {
                when {
                    (holder as CallLogDetailViewHolder).item.tvCallEndReason.isVisible -> {
                        holder.item.tvCallEndReason.visibility = View.GONE
                        holder.item.ivCallMoreDetails.setImageResource(R.drawable.ic_keyboard_arrow_down_white_36dp)
                    }
                    else -> {
                        holder.item.tvCallEndReason.visibility = View.VISIBLE
                        holder.item.ivCallMoreDetails.setImageResource(R.drawable.ic_keyboard_arrow_up_white_36dp)
                    }
                }
            }
        } else {
            holder.item.tvCallEndReason.visibility = View.GONE
            holder.item.ivCallMoreDetails.visibility = View.GONE
            // An empty listener replaces any toggle left from a row's earlier use.
            holder.item.root.setOnClickListener {}
        }
    }

    /**
     * Holds the generated row binding so onBindViewHolder can reach its views and its model
     * variable.
     */
    inner class CallLogDetailViewHolder(var item: V2RowCallLogDetailListItemViewBinding) : RecyclerView.ViewHolder(item.root)
    companion object {
        /**
         * Rows are matched and compared only through the model's areItemsTheSame and
         * areContentsTheSame, so any change to those methods changes which rows animate or rebind.
         */
        private val CallLogDetailListAdapterDiffUtil = object : DiffUtil.ItemCallback<CallLogListModel>() {
            override fun areItemsTheSame(oldItem: CallLogListModel, newItem: CallLogListModel): Boolean {
                return oldItem.areItemsTheSame(newItem)
            }

            override fun areContentsTheSame(oldItem: CallLogListModel, newItem: CallLogListModel): Boolean {
                return oldItem.areContentsTheSame(newItem)
            }
        }
    }
}
