package org.velreno.securesms.v2.scenes.search

import org.velreno.securesms.recipients.Recipient

/**
 * A message found by a search: its conversation, sender, body and time, and its place in the
 * conversation (order) to open it at. searchText is set by the search that found it.
 */
data class MessageResultModel(
    val messageId: Long,
    val threadId: Long,
    val conversationRecipient: Recipient?,
    val messageRecipient: Recipient?,
    val body: String?,
    val receivedTimestampMs: Long,
    val order: Long,
    var searchText: String? = null
)
