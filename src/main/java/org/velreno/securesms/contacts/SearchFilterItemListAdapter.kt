/*
 * Backs a ListView of checkable SearchFilterItem rows that a typed query can narrow. The Filter
 * from getFilter normalizes the query and each item name, keeps the items whose normalized name
 * contains the query, and publishResults swaps in that list and notifies the view. A row's checked
 * state is read from the parent ListView by position, so it follows the position in the current
 * filtered list, not the item itself.
 */
package org.velreno.securesms.contacts

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.Filter
import android.widget.Filterable
import android.widget.ListView
import java.text.Normalizer
import java.util.Locale
import org.msb.vatan.R
import org.whispersystems.signalservice.internal.push.SearchFilterItem

class SearchFilterItemListAdapter(
  context: Context,
  private val itemList: List<SearchFilterItem>?,
  private val locale: Locale
) : BaseAdapter(), Filterable {

  private val layoutInflater = LayoutInflater.from(context)

  /**
   * Starts as a copy of the full list so every item shows before any filtering; a null itemList
   * gives an empty adapter.
   */
  private var filteredList: MutableList<SearchFilterItem> = ArrayList(itemList ?: emptyList())

  override fun getCount(): Int = filteredList.size

  override fun getItem(position: Int): Any = filteredList[position]

  override fun getItemId(position: Int): Long = position.toLong()

  @SuppressLint("ViewHolder")
  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    // A fresh row is inflated on every call and convertView is never reused.
    val view = layoutInflater.inflate(R.layout.search_filter_item, parent, false)
    val textView: CheckedTextView = view.findViewById(R.id.search_filter_item_text)
    val item = filteredList[position]
    textView.text = item.name ?: ""
    // If the parent is not a ListView, the row shows as unchecked.
    val isChecked = (parent as? ListView)?.isItemChecked(position) ?: false
    textView.isChecked = isChecked
    return view
  }

  override fun getFilter(): Filter {
    return object : Filter() {
      override fun performFiltering(constraint: CharSequence?): FilterResults {
        val query = normalize(constraint?.toString() ?: "")
        val results = FilterResults()
        val source = itemList ?: emptyList()
        // A null or empty constraint normalizes to an empty string and returns the whole source
        // list.
        val filtered = if (query.isEmpty()) {
          source
        } else {
          // Substring match on normalized text, e.g. "Ümit" becomes "umit", so the query "umit" or
          // "mit" matches it.
          source.filter { item ->
            normalize(item.name ?: "").contains(query)
          }
        }
        results.values = filtered
        results.count = filtered.size
        return results
      }

      @Suppress("UNCHECKED_CAST")
      override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        val values = results?.values
        // Any value that is not a List leaves the adapter empty.
        val newList = (values as? List<SearchFilterItem>)?.toMutableList() ?: mutableListOf()
        filteredList = newList
        notifyDataSetChanged()
      }
    }
  }

  fun getCurrentList(): List<SearchFilterItem> = filteredList

  /** Lowercases, strips combining marks and maps the dotless i to a plain i for matching. */
  fun normalize(value: String): String {
    // Lowercasing uses the adapter's locale, so with Turkish rules "I" becomes 'ı', which the last
    // step maps to 'i'.
    val lower = value.lowercase(locale)
    val normalized = Normalizer.normalize(lower, Normalizer.Form.NFD)
    return DIACRITICS.replace(normalized, "").replace('\u0131', 'i')
  }

  companion object {
    /**
     * Matches runs of Unicode combining marks, which NFD splits off their base letters.
     */
    private val DIACRITICS = "\\p{M}+".toRegex()
  }
}
