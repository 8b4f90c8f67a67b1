package org.velreno.securesms.v2.scenes.new_chat

/**
 * The row shown when a search found nothing; it names the searched text.
 */
data class NewChatNoResultModel(val searchText: String) {

    fun areItemsTheSame(newItem: NewChatNoResultModel): Boolean = true

    fun areContentsTheSame(newItem: NewChatNoResultModel): Boolean = newItem.searchText == searchText
}
