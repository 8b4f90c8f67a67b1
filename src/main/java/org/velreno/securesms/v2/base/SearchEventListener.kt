package org.velreno.securesms.v2.base

/**
 * What the [SearchBar] reports: closing, each change of the (trimmed) query, and the search key.
 */
interface SearchEventListener {
    fun onSearchClosed()
    fun onSearchTextChange(text: String?)
    fun onSearchKeyClicked(keyCode: String?)
}
