/*
 * Shows task rows in a RecyclerView, each built from a TaskListItem whose poll is handed to the
 * row's task view. The adapter keeps its own mutable copy of the list, and updateTasks replaces it
 * as a whole. Tapping a row passes its poll to onClick, and onTaskUpdated is forwarded to every
 * row view.
 */
package org.velreno.securesms.poll.task

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import org.msb.vatan.R
import org.velreno.securesms.components.ThumbnailView
import org.velreno.securesms.database.Address
import org.velreno.securesms.databinding.RowTaskListItemBinding
import org.velreno.securesms.poll.PollModel
import org.velreno.securesms.recipients.Recipient

class TaskListAdapter(
  private val context: Context,
  tasks: List<TaskListItem>,
  private val locale: Locale,
  private val threadId : Long,
  private val onClick: ((PollModel) -> Unit),
  private val onTaskUpdated: () -> Unit
) : RecyclerView.Adapter<TaskListAdapter.ViewHolder>() {

  /**
   * The list is copied so that updateTasks can replace the rows without changing the caller's
   * list.
   */
  private val items: MutableList<TaskListItem> = tasks.toMutableList()

  inner class ViewHolder(val item: RowTaskListItemBinding) : RecyclerView.ViewHolder(item.root)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val binding = RowTaskListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return ViewHolder(binding)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val item = items[position]
    val senderAddr = item.senderAddress
    // Without a sender address the label is hidden. Otherwise it reads You for the user's own
    // tasks or the recipient's short name, in the recipient's conversation colour.
    if (senderAddr != null) {
      val senderRecipient = Recipient.from(context, Address.fromSerialized(senderAddr), false)
      holder.item.rowTaskListSender.visibility = View.VISIBLE
      holder.item.rowTaskListSender.text = if (item.createdByMe)
        context.getString(R.string.TaskListActivity__you)
      else
        senderRecipient.toShortString()
      holder.item.rowTaskListSender.setTextColor(senderRecipient.color.toConversationColor(context))
    } else {
      holder.item.rowTaskListSender.visibility = View.GONE
    }
    holder.item.rowTaskListView.onTaskUpdated = onTaskUpdated
    // Every row gets delivery status NONE, an empty set and the same false flags. Only the poll,
    // timestamp, locale, threadId and createdByMe vary.
    holder.item.rowTaskListView.setTaskResources(item.poll, item.timestamp, ThumbnailView.DeliveryStatus.NONE, false, locale, emptySet(), threadId, false, item.createdByMe)
    holder.item.rowTaskListRoot.setOnClickListener { onClick.invoke(item.poll) }
  }

  override fun getItemCount(): Int = items.size

  @SuppressLint("NotifyDataSetChanged")
  fun updateTasks(newTasks: List<TaskListItem>) {
    items.clear()
    items.addAll(newTasks)
    notifyDataSetChanged()
  }
}
