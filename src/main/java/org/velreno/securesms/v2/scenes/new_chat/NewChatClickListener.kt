package org.velreno.securesms.v2.scenes.new_chat

/**
 * Taps on the rows of the new chat list.
 */
interface NewChatClickListener {

    fun onRecipientItemClick(newChatModel: NewChatModel)

    fun onCreateGroupItemClick()

    fun onCreateChannelItemClick()

    fun onErrorItemClick()

    fun onNewTypeItemClick(number: String)
}
