/*
 * Holds one recipient row for the new-chat list, with identity and content checks that a list
 * differ can use.
 */
package org.velreno.securesms.v2.scenes.new_chat

import org.velreno.securesms.recipients.Recipient

data class NewChatModel(
    val recipient: Recipient,
    val about: String?,
    var isRecipientUpdated: Boolean = false,
    var firstLetter: String? = null
) {

    fun areItemsTheSame(newItem: NewChatModel): Boolean = newItem.recipient == recipient

    /**
     * If isRecipientUpdated is set on this item, contents always differ; about is never compared.
     */
    fun areContentsTheSame(newItem: NewChatModel): Boolean =
        newItem.recipient == recipient &&
                !isRecipientUpdated &&
                newItem.firstLetter == firstLetter
}
