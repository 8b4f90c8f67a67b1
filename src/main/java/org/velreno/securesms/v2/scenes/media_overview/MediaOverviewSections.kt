/*
 * Turns a media tab's models into list rows and shows those rows through one shared adapter.
 * withDateHeaders puts a day-header String before each run of items that share a relativeDate. The
 * adapter tells rows apart by type: a String row is a header and uses the shared header layout,
 * and any other row is a MediaOverviewModel that the subclass's bindItem fills. The audio,
 * document and gallery adapters extend this class and each passes in the inflate function for its
 * item layout.
 */
package org.velreno.securesms.v2.scenes.media_overview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowMediaOverviewHeaderItemBinding

/**
 * The rows of a media overview list: ordered by date, each run of items is headed by the day it
 * falls under (its relativeDate); ordered by size, the items stand alone.
 */
fun withDateHeaders(items: List<MediaOverviewModel>?, isSizeBased: Boolean): List<Any> {
    // A null list gives an empty list, so submitList clears the rows instead of receiving null.
    if (items == null) return emptyList()
    // When ordered by size, the list is returned as it is, with no header rows.
    if (isSizeBased) return items
    val rows = ArrayList<Any>(items.size + 8)
    // relativeDate is a non-null String, so the first item never matches this null and always gets
    // a header.
    var header: String? = null
    for (item in items) {
        // A header is added only when the day changes from the previous item, so headers follow
        // input order: items dated Today, Today, Yesterday give the rows Today, m1, m2, Yesterday,
        // m3. If a day shows up again after another day, it gets a second header.
        if (item.relativeDate != header) {
            header = item.relativeDate
            rows.add(item.relativeDate)
        }
        rows.add(item)
    }
    return rows
}

/**
 * A media overview tab's list: the day headers of [withDateHeaders] between rows of [B], which
 * [bindItem] fills from their model.
 */
abstract class MediaOverviewSectionAdapter<B : ViewDataBinding>(
    private val inflate: (LayoutInflater, ViewGroup, Boolean) -> B
) : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF) {

    /**
     * Headers are recognised by type alone, and the gallery's span lookup depends on this.
     */
    fun isHeader(position: Int): Boolean = getItem(position) is String

    abstract fun bindItem(item: B, model: MediaOverviewModel)

    override fun getItemViewType(position: Int): Int = if (isHeader(position)) HEADER else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Header rows use the shared header layout, and every other row goes through the
        // constructor's inflate, so all items of one adapter share one layout.
        return if (viewType == HEADER) HeaderViewHolder(V2RowMediaOverviewHeaderItemBinding.inflate(inflater, parent, false))
        else ItemViewHolder(inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = getItem(position)
        if (holder is HeaderViewHolder) {
            holder.item.setHeader(row as String)
            holder.item.executePendingBindings()
            return
        }
        // This cast holds because each ItemViewHolder was created through this adapter's inflate,
        // so its binding is a B.
        @Suppress("UNCHECKED_CAST")
        bindItem((holder as ItemViewHolder<B>).item, row as MediaOverviewModel)
    }

    class HeaderViewHolder(val item: V2RowMediaOverviewHeaderItemBinding) : RecyclerView.ViewHolder(item.root)
    class ItemViewHolder<B : ViewDataBinding>(val item: B) : RecyclerView.ViewHolder(item.root)

    companion object {
        private const val HEADER = 0
        private const val ITEM = 1

        private val DIFF = object : DiffUtil.ItemCallback<Any>() {
            // Two models count as the same item when messageId and attachment match. Headers, and
            // any mixed pair, fall back to equals, so a header never matches a model.
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
                if (oldItem is MediaOverviewModel && newItem is MediaOverviewModel) oldItem.areItemsTheSame(newItem) else oldItem == newItem

            // Model contents use data class equality, which includes the mutable selected flag.
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
                if (oldItem is MediaOverviewModel && newItem is MediaOverviewModel) oldItem.areContentsTheSame(newItem) else oldItem == newItem
        }
    }
}
