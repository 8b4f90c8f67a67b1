package org.velreno.securesms.poll.task

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.msb.vatan.R
import org.velreno.securesms.databinding.RowTaskAssigneeItemBinding
import org.velreno.securesms.recipients.Recipient

/**
 * Adapter for a member multi-select list.
 *
 *   - Shows at most 5 member rows until expanded.
 *   - Currently selected members are remembered across filter changes.
 *   - The local user is listed first.
 */
class TaskAssigneeAdapter(
  allMembers: List<Recipient>,
  private val localNumber: String?
) : RecyclerView.Adapter<TaskAssigneeAdapter.ViewHolder>() {

  /**
   * Sorting on a Boolean puts false first, so the local user comes before everyone else. sortedBy
   * is stable, so the other members keep their given order.
   */
  val members: List<Recipient> = allMembers.sortedBy { it.address.serialize() != localNumber }
  /**
   * Addresses stay in the order they were selected, with no duplicates. Filtering never clears
   * this set, so hidden selections survive a new query.
   */
  private val selectedAddresses = linkedSetOf<String>()

  var displayed: List<Recipient> = members
    private set

  var expanded: Boolean = false
    private set

  var onChanged: (() -> Unit)? = null

  fun getSelectedAddresses(): List<String> = selectedAddresses.toList()

  /**
   * False for an empty list. On an empty list, toggleSelectAll adds nothing.
   */
  val isAllSelected: Boolean
    get() = displayed.isNotEmpty() && displayed.all { selectedAddresses.contains(it.address.serialize()) }

  fun filter(query: String) {
    val trimmed = query.trim()
    displayed = if (trimmed.isEmpty()) {
      members
    } else {
      // Matches the short display name anywhere in the string, ignoring case.
      members.filter { it.toShortString().contains(trimmed, ignoreCase = true) }
    }
    // Each new filter result starts collapsed again.
    expanded = false
    notifyDataSetChanged()
    onChanged?.invoke()
  }

  /** True when there are more filtered members than the collapsed limit and the list is not expanded. */
  fun hasMore(): Boolean = !expanded && displayed.size > COLLAPSED_LIMIT

  /** Number of rows hidden while the list is collapsed. */
  fun hiddenCount(): Int = (displayed.size - COLLAPSED_LIMIT).coerceAtLeast(0)

  fun expand() {
    expanded = true
    notifyDataSetChanged()
    onChanged?.invoke()
  }

  /** Selects all displayed members, or deselects them if all are already selected. */
  fun toggleSelectAll() {
    // Covers every filtered member, including rows hidden while collapsed.
    val addresses = displayed.map { it.address.serialize() }
    if (isAllSelected) {
      selectedAddresses.removeAll(addresses.toSet())
    } else {
      selectedAddresses.addAll(addresses)
    }
    notifyDataSetChanged()
    onChanged?.invoke()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val binding = RowTaskAssigneeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return ViewHolder(binding)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val item = displayed[position]
    val address = item.address.serialize()
    val binding = holder.item
    binding.rowTaskAssigneeAvatar.setAvatarWithSelfProfileImage(item, true)
    binding.rowTaskAssigneeName.text = if (address == localNumber) {
      binding.rowTaskAssigneeName.context.getString(R.string.TaskListActivity__you)
    } else {
      item.toShortString()
    }
    binding.rowTaskAssigneeCheckbox.isChecked = selectedAddresses.contains(address)

    // Toggles only this row's address and then rebinds this row.
    holder.itemView.setOnClickListener {
      if (selectedAddresses.contains(address)) {
        selectedAddresses.remove(address)
      } else {
        selectedAddresses.add(address)
      }
      notifyItemChanged(position)
      onChanged?.invoke()
    }
  }

  /**
   * While collapsed, only the first 5 filtered members are shown. With 8 matches, 5 rows appear
   * and hiddenCount() returns 3.
   */
  override fun getItemCount(): Int = if (expanded) {
    displayed.size
  } else {
    minOf(COLLAPSED_LIMIT, displayed.size)
  }

  inner class ViewHolder(val item: RowTaskAssigneeItemBinding) : RecyclerView.ViewHolder(item.root)

  companion object {
    private const val COLLAPSED_LIMIT = 5
  }
}
