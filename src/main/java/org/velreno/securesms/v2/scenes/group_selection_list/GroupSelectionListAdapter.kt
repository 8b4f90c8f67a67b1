/*
 * Shows the group selection rows through a ListAdapter, which compares each submitted list with
 * the old one using the model's own areItemsTheSame and areContentsTheSame checks. The binding
 * function makes the adapter once, then on every call sets its click listener and submits a new
 * copy of the list. ListAdapter ignores a resubmitted instance of the same list, and that is why
 * the list is copied. When a row's selection changes, its model must differ in content for the row
 * to redraw.
 */
package org.velreno.securesms.v2.scenes.group_selection_list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowGroupSelectionListItemViewBinding

/**
 * Binds the group selection list: the groups a recipient can be added to, each with its check
 * box; a tap on a row or its box goes to [clickListener].
 */
fun callGroupSelectionRecycler(
    recyclerView: RecyclerView,
    items: List<GroupSelectionListModel>?,
    clickListener: GroupSelectionClickListener?
) {
    if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    // Any other adapter, or none, is replaced by a new GroupSelectionListAdapter.
    val adapter = recyclerView.adapter as? GroupSelectionListAdapter ?: GroupSelectionListAdapter().also { recyclerView.adapter = it }
    // Updated on every call; the row lambdas read it when tapped.
    adapter.clickListener = clickListener
    adapter.submitList(items?.toList())
}

class GroupSelectionListAdapter : ListAdapter<GroupSelectionListModel, GroupSelectionListAdapter.ViewHolder>(DIFF) {
    var clickListener: GroupSelectionClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(V2RowGroupSelectionListItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = getItem(position)
        holder.item.setGroupSelectionListModel(model)
        holder.item.executePendingBindings()
        // The row and its check box both report the same model, so a tap on either one runs the
        // same selection toggle.
        holder.item.v2RowGroupSelectionContainer.setOnClickListener { clickListener?.onGroupSelectionItemClick(model) }
        holder.item.v2RowGroupSelectionCheckbox.setOnClickListener { clickListener?.onGroupSelectionItemClick(model) }
    }

    class ViewHolder(val item: V2RowGroupSelectionListItemViewBinding) : RecyclerView.ViewHolder(item.root)

    companion object {
        /**
         * Delegates both checks to the model, so identity and change detection follow
         * GroupSelectionListModel's own rules.
         */
        private val DIFF = object : DiffUtil.ItemCallback<GroupSelectionListModel>() {
            override fun areItemsTheSame(oldItem: GroupSelectionListModel, newItem: GroupSelectionListModel): Boolean = oldItem.areItemsTheSame(newItem)
            override fun areContentsTheSame(oldItem: GroupSelectionListModel, newItem: GroupSelectionListModel): Boolean = oldItem.areContentsTheSame(newItem)
        }
    }
}
