/*
 * The corporations of the corporation dialog, filtered by the dialog's search text the same way
 * the search filter lists are (case and accents ignored).
 */
package org.velreno.securesms.contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import java.text.Normalizer
import java.util.Locale
import org.whispersystems.signalservice.internal.push.Corporation

/**
 * corporations is the full list and is never changed; filteredList is what the list view shows,
 * and each filter pass replaces it. A null list behaves as empty.
 */
class CorporationListAdapter(
    context: Context?,
    private val corporations: List<Corporation>?,
    private val locale: Locale
) : BaseAdapter(), Filterable {

    fun interface ItemClickListener {
        fun onItemClick(corporation: Corporation?)
    }

    private val layoutInflater = LayoutInflater.from(context)
    private var filteredList: List<Corporation> = corporations.orEmpty()
    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(listener: ItemClickListener?) {
        itemClickListener = listener
    }

    override fun getCount(): Int = filteredList.size

    override fun getItem(position: Int): Corporation = filteredList[position]

    /**
     * Row ids come from the corporation's id, not from its position.
     */
    override fun getItemId(position: Int): Long = filteredList[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView when one is given. The platform single-choice row is a text view, so
        // the cast below holds.
        val view = convertView ?: layoutInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false)
        val corporation = filteredList[position]
        (view as TextView).text = corporation.name.orEmpty()
        // The listener on the row itself reports the corporation bound now; with no listener set,
        // a tap does nothing.
        view.setOnClickListener { itemClickListener?.onItemClick(corporation) }
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        // Example: normalize turns "Çelik" into "celik". It lowercases, NFD splits the letter into
        // a base letter plus a combining mark, and the mark is removed, so the query "cel"
        // matches. An empty query keeps every corporation.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val query = normalize(constraint?.toString().orEmpty())
            val filtered = corporations.orEmpty().filter { query.isEmpty() || normalize(it.name.orEmpty()).contains(query) }
            return FilterResults().apply {
                values = filtered
                count = filtered.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Results that are null or not a list leave the view empty.
            filteredList = (results?.values as? List<Corporation>).orEmpty()
            notifyDataSetChanged()
        }
    }

    /**
     * Lowercases with the given locale, and the final replace maps that one code point to a plain
     * 'i', so both spellings match.
     */
    private fun normalize(value: String): String =
        Normalizer.normalize(value.lowercase(locale), Normalizer.Form.NFD).replace("\\p{M}+".toRegex(), "").replace('\u0131', 'i')
}
