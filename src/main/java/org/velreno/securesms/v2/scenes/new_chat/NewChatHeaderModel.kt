package org.velreno.securesms.v2.scenes.new_chat

/**
 * A section title row of the new chat list (contacts, groups, frequent contacts).
 */
data class NewChatHeaderModel(val title: String) {

    fun areItemsTheSame(newItem: NewChatHeaderModel): Boolean = newItem.title == title

    fun areContentsTheSame(newItem: NewChatHeaderModel): Boolean = newItem.title == title
}
