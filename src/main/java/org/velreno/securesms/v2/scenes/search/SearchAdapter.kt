/*
 * Shows search results in one list of mixed rows. The function reuses the attached SearchAdapter,
 * updates its click listener and submits a copy of the view model's rows. getItemViewType maps
 * each row's class to a view type. onCreateViewHolder inflates the matching layout into a single
 * holder class. onBindViewHolder then picks the branch from the binding's class, which matches the
 * row's class, and casts the row to set it on the layout. Thread, contact and message rows send
 * taps to the listener; header rows show their text and do not respond to taps.
 */
package org.velreno.securesms.v2.scenes.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowSearchListContactItemBinding
import org.velreno.securesms.databinding.V2RowSearchListHeaderItemBinding
import org.velreno.securesms.databinding.V2RowSearchListMessageItemBinding
import org.velreno.securesms.databinding.V2RowSearchListThreadItemBinding

/**
 * Binds the search list: the view model's rows (a header string before each kind of result, then
 * the conversations, contacts and messages found); a tap on a result goes to [clickListener].
 */
fun searchRecycler(recyclerView: RecyclerView, items: List<Any>?, clickListener: SearchClickListener?) {
    // The layout manager is created only on the first call.
    if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    val adapter = recyclerView.adapter as? SearchAdapter ?: SearchAdapter().also { recyclerView.adapter = it }
    adapter.clickListener = clickListener
    // toList gives ListAdapter a new instance, since it ignores resubmitting the list it already
    // holds; null clears the rows.
    adapter.submitList(items?.toList())
}

class SearchAdapter : ListAdapter<Any, SearchAdapter.ViewHolder>(DIFF) {
    var clickListener: SearchClickListener? = null

    /**
     * Any row that is not one of the three result models becomes a header, including the header
     * strings.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is ThreadResultModel -> THREAD
        is ContactResultModel -> CONTACT
        is MessageResultModel -> MESSAGE
        else -> HEADER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // A single holder class keeps the binding as a ViewDataBinding; onBindViewHolder recovers
        // its concrete type.
        return ViewHolder(
            when (viewType) {
                THREAD -> V2RowSearchListThreadItemBinding.inflate(inflater, parent, false)
                CONTACT -> V2RowSearchListContactItemBinding.inflate(inflater, parent, false)
                MESSAGE -> V2RowSearchListMessageItemBinding.inflate(inflater, parent, false)
                else -> V2RowSearchListHeaderItemBinding.inflate(inflater, parent, false)
            }
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = getItem(position)
        // The binding's class was chosen from this row's class by getItemViewType, so the casts
        // below hold as long as the two mappings stay in step.
        when (val item = holder.item) {
            is V2RowSearchListThreadItemBinding -> {
                item.setThreadResultModel(row as ThreadResultModel)
                // The lambda captures this row, so a recycled view reports the result it was last
                // bound to.
                item.root.setOnClickListener { clickListener?.onThreadClick(row) }
            }
            is V2RowSearchListContactItemBinding -> {
                item.setContactResultModel(row as ContactResultModel)
                item.root.setOnClickListener { clickListener?.onContactClick(row) }
            }
            is V2RowSearchListMessageItemBinding -> {
                item.setMessageResultModel(row as MessageResultModel)
                item.root.setOnClickListener { clickListener?.onMessageClick(row) }
            }
            is V2RowSearchListHeaderItemBinding -> item.setHeader(row.toString())
        }
        // Runs the pending bindings now, for every row type, so the new values are in the views
        // before the row is laid out.
        holder.item.executePendingBindings()
    }

    /**
     * One holder class serves all four layouts.
     */
    class ViewHolder(val item: ViewDataBinding) : RecyclerView.ViewHolder(item.root)

    companion object {
        private const val HEADER = 0
        private const val THREAD = 1
        private const val CONTACT = 2
        private const val MESSAGE = 3

        private val DIFF = object : DiffUtil.ItemCallback<Any>() {
            // Both checks use equals. For the data classes ContactResultModel and
            // MessageResultModel, that compares every constructor field, including a message's
            // searchText. So a result with any field changed is treated as a different item and
            // removed and reinserted, not updated in place.
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem

            // This runs only for items that areItemsTheSame already found equal, so with equals on
            // both checks it returns true.
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
        }
    }
}
