package org.velreno.securesms.v2.scenes.search

/**
 * A tap on a result of the search list: a conversation, a contact or a message (the screen opens
 * it).
 */
interface SearchClickListener {
    fun onThreadClick(item: ThreadResultModel)
    fun onContactClick(item: ContactResultModel)
    fun onMessageClick(item: MessageResultModel)
}
