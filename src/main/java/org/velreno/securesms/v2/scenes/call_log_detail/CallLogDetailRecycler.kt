/*
 * Fills the call log detail list, which stacks the selected entry's calls above the participants
 * of a group or conference call, and pushes fresh data into both sections on each call. The two
 * inner adapters are found by position, so the casts rely on the details adapter staying first and
 * the participant adapter second. The participant section drops this device's own account, and its
 * voice and video buttons report to the listener passed last.
 */
@file:JvmName("CallLogDetailAdapterKt")

package org.velreno.securesms.v2.scenes.call_log_detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowConferanceListItemViewBinding
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel

/**
 * Binds the call log detail: the calls of the selected entry, then, for a group or conference
 * call, its participants (other than this device's account), each with voice and video call
 * buttons that report to [listener].
 */
fun callLogListRecycler(
    recyclerView: RecyclerView,
    details: List<CallLogListModel>?,
    groupRecipients: List<Recipient>?,
    listener: CallLogConferenceDetailListener?
) {
    // Set only when none exists, so a layout manager given in the layout or by an earlier call is
    // kept.
    if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    // Reused when the view already holds a ConcatAdapter; otherwise both sections are made once
    // here and attached.
    val adapter = recyclerView.adapter as? ConcatAdapter
        ?: ConcatAdapter(CallLogDetailAdapter(), ConferenceParticipantAdapter()).also { recyclerView.adapter = it }
    (adapter.adapters[0] as CallLogDetailAdapter).submitList(details?.toList())
    (adapter.adapters[1] as ConferenceParticipantAdapter).let {
        // Replaced on every call, and the button lambdas read this field when tapped, so rows that
        // are already bound use the newest listener.
        it.listener = listener
        // A null list gives an empty participant section, for example for a one-to-one call.
        it.setParticipants(groupRecipients?.filter { recipient -> !recipient.isLocalNumber(recyclerView.context) } ?: emptyList())
    }
}

/** The participants of a conference in the call log detail. */
private class ConferenceParticipantAdapter : RecyclerView.Adapter<ConferenceParticipantAdapter.ViewHolder>() {
    var listener: CallLogConferenceDetailListener? = null
    private var participants: List<Recipient> = emptyList()

    /**
     * Replaces the whole list and redraws every row, because this adapter does no diffing.
     */
    fun setParticipants(participants: List<Recipient>) {
        this.participants = participants
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = participants.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(V2RowConferanceListItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recipient = participants[position]
        holder.item.setRecipient(recipient)
        holder.item.executePendingBindings()
        // Set on every bind, so a recycled holder's buttons always call the recipient now shown in
        // that row.
        holder.item.callLogDetailCallButton.setOnClickListener { listener?.onCallUserClick(recipient, false) }
        holder.item.callLogDetailVideoCallButton.setOnClickListener { listener?.onCallUserClick(recipient, true) }
    }

    class ViewHolder(val item: V2RowConferanceListItemViewBinding) : RecyclerView.ViewHolder(item.root)
}
