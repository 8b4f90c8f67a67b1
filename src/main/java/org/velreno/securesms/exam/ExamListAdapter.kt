/*
 * Shows exams in a RecyclerView, binding each ExamListItem to a row with an optional sender label
 * and an exam view, and passes row taps to onClick. The adapter keeps its own mutable copy of the
 * items, which submit replaces in full before redrawing every row.
 */
package org.velreno.securesms.exam

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import org.msb.vatan.R
import org.velreno.securesms.database.Address
import org.velreno.securesms.databinding.RowExamListItemBinding
import org.velreno.securesms.recipients.Recipient

class ExamListAdapter(
    items: List<ExamListItem>,
    private val locale: Locale,
    private val onClick: (ExamListItem) -> Unit
) : RecyclerView.Adapter<ExamListAdapter.ViewHolder>() {
    /**
     * Copying means later changes to the caller's list are not seen until submit.
     */
    private val items = items.toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(RowExamListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.item.root.context
        // Rows with no sender address hide the label with GONE, so it takes no space; otherwise
        // the label reads "you" for the creator or the sender's short name, tinted with the
        // sender's colour.
        item.senderAddress?.let { senderAddress ->
            val senderRecipient: Recipient = Recipient.from(context, Address.fromSerialized(senderAddress), false)
            holder.item.rowExamListSender.visibility = View.VISIBLE
            holder.item.rowExamListSender.text = if (item.exam.isCreator) {
                context.getString(R.string.TaskListActivity__you)
            } else {
                senderRecipient.toShortString()
            }
            holder.item.rowExamListSender.setTextColor(senderRecipient.color.toConversationColor(context))
        } ?: run {
            holder.item.rowExamListSender.visibility = View.GONE
        }
        holder.item.rowExamListView.setExamResources(item.exam, item.exam.timestamp, locale, -1L, item.exam.isCreator)
        // The listener captures the item bound here; binding again replaces it.
        holder.item.rowExamListRoot.setOnClickListener { onClick(item) }
    }

    override fun getItemCount(): Int = items.size

    /**
     * No diff is computed, so every visible row is rebound.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submit(newItems: List<ExamListItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val item: RowExamListItemBinding) : RecyclerView.ViewHolder(item.root)
}
