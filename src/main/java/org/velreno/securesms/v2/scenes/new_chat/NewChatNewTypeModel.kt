/*
 * A typed-number entry, either chat or call; both checks compare number and isCall, so matching
 * items always match in content.
 */
package org.velreno.securesms.v2.scenes.new_chat

data class NewChatNewTypeModel(
    val number: String,
    val isCall: Boolean,
) {

    fun areItemsTheSame(newItem: NewChatNewTypeModel): Boolean = newItem.number == number && newItem.isCall == isCall

    fun areContentsTheSame(newItem: NewChatNewTypeModel): Boolean = newItem.number == number && newItem.isCall == isCall
}
