package org.velreno.securesms.v2.scenes.conversation_list.data

import android.content.Context
import android.database.Cursor
import android.net.Uri
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.MmsSmsColumns
import org.velreno.securesms.recipients.Recipient

/**
 * One row of the conversation list: a thread row of the thread table (or one of the list's own
 * header, archive, filter and favorite rows, which carry negative thread ids or distribution types
 * 3 to 5), with the typing state and selection the list adds.
 */
data class ConversationListModel(
    val threadID: Long,
    val body: String?,
    val senderName: String?,
    val recipient: Recipient?,
    val date: Long,
    val count: Long,
    val unreadCount: Int,
    val type: Long,
    val snippetUri: Uri?,
    val expiresIn: Long,
    val status: Int,
    val deliveryReceiptCount: Int,
    val archived: Boolean,
    val lastSeen: Long,
    val messageId: Long,
    val distributionType: Int,
    val readReceiptCount: Int,
    val pinned: Boolean,
    val contentType: String?,
    val isFormattedText: Boolean,
    val fileName: String?,
    val isFavorite: Boolean,
    val hasSelfMention: Boolean,
    var typingRecipients: List<Recipient>?,
    var typing: Boolean,
    var selected: Boolean,
    val chatFilterType: ChatFilterType
) {

    /** Drawable of the snippet's media kind, set by the loaders after reading. */
    var mediaTypeIcon: Int = 0

    /** Flipped when the row's recipient changes, so the list redraws the row. */
    var isRecipientUpdated: Boolean = false

    val isOutgoing: Boolean get() = MmsSmsColumns.Types.isOutgoingMessageType(type)
    val isInboxType: Boolean get() = MmsSmsColumns.Types.isInboxType(type)
    val isFailed: Boolean get() = MmsSmsColumns.Types.isFailedMessageType(type)
    val isPending: Boolean get() = MmsSmsColumns.Types.isPendingMessageType(type)
    val isDelivered: Boolean get() = deliveryReceiptCount > 0
    val isRemoteRead: Boolean get() = readReceiptCount > 0
    val isKeyExchange: Boolean get() = MmsSmsColumns.Types.isKeyExchangeType(type)
    val isEndSessionType: Boolean get() = MmsSmsColumns.Types.isEndSessionType(type)
    val isFailedDecryptType: Boolean get() = MmsSmsColumns.Types.isFailedDecryptType(type)
    val isNoRemoteSessionType: Boolean get() = MmsSmsColumns.Types.isNoRemoteSessionType(type)
    val isLegacyType: Boolean get() = MmsSmsColumns.Types.isLegacyType(type)
    val isGroupUpdate: Boolean get() = MmsSmsColumns.Types.isGroupUpdate(type)
    val isGroupQuit: Boolean get() = MmsSmsColumns.Types.isGroupQuit(type)
    val isGroupCreatePinUpdate: Boolean get() = MmsSmsColumns.Types.isGroupCreatePinUpdate(type)
    val isGroupDeletePinUpdate: Boolean get() = MmsSmsColumns.Types.isGroupDeletePinUpdate(type)
    val isExpirationTimerUpdate: Boolean get() = MmsSmsColumns.Types.isExpirationTimerUpdate(type)
    val isJoinedType: Boolean get() = MmsSmsColumns.Types.isJoinedType(type)
    val isScreenshotTaken: Boolean get() = MmsSmsColumns.Types.isScreenshotTaken(type)
    val isEmergencyContact: Boolean get() = MmsSmsColumns.Types.isEmergencyContact(type)
    val isIdentityUpdate: Boolean get() = MmsSmsColumns.Types.isIdentityUpdate(type)
    val isIdentityVerified: Boolean get() = MmsSmsColumns.Types.isIdentityVerified(type)
    val isIdentityDefault: Boolean get() = MmsSmsColumns.Types.isIdentityDefault(type)
    val isVerificationStatusChange: Boolean get() = isIdentityVerified || isIdentityDefault
    val isMessagesCleared: Boolean get() = MmsSmsColumns.Types.isClearMessages(type)

    val isCall: Boolean get() = MmsSmsColumns.Types.isCallLog(type)
    val isOutgoingCall: Boolean get() = MmsSmsColumns.Types.isOutgoingCall(type)
    private val isVideoCall: Boolean get() = MmsSmsColumns.Types.isVideoCall(type)
    val isOutgoingAudioCall: Boolean get() = isOutgoingCall && !isVideoCall
    val isOutgoingVideoCall: Boolean get() = isOutgoingCall && isVideoCall
    val isIncomingAudioCall: Boolean get() = MmsSmsColumns.Types.isIncomingCall(type) && !isVideoCall
    val isIncomingVideoCall: Boolean get() = MmsSmsColumns.Types.isIncomingCall(type) && isVideoCall
    val isMissedAudioCall: Boolean get() = MmsSmsColumns.Types.isMissedCall(type) && !isVideoCall
    val isMissedVideoCall: Boolean get() = MmsSmsColumns.Types.isMissedCall(type) && isVideoCall
    val isOutgoingWithoutCalls: Boolean get() = isOutgoing && !isCall

    /**
     * A deleted message leaves the thread and the snippet moves to the message before it, and no
     * draft is kept in the thread row, so a thread row never shows either.
     */
    val isMessageDeleted: Boolean get() = false
    val isOurMessageDeleted: Boolean get() = false
    val isDraftMessageType: Boolean get() = false

    val isBotMessage: Boolean get() = recipient?.isStandartBot == true
    val isMasterBotMessage: Boolean get() = recipient?.isMasterBot == true

    /** The snippet is an attachment the row marks with its media icon. */
    val isDisplayableContentType: Boolean get() = !contentType.isNullOrBlank()

    fun areItemsTheSame(newItem: ConversationListModel): Boolean = threadID == newItem.threadID

    fun areContentsTheSame(newItem: ConversationListModel): Boolean =
        this == newItem && mediaTypeIcon == newItem.mediaTypeIcon && isRecipientUpdated == newItem.isRecipientUpdated

    companion object {

        /**
         * Reads the cursor's current thread row. Typing state comes from the cache by thread id,
         * so a row loaded while someone types shows it at once.
         */
        @JvmStatic
        fun fromCursor(
            context: Context,
            cursor: Cursor,
            typingCache: Map<Long, Pair<Boolean, List<Recipient>>>
        ): ConversationListModel {
            fun string(column: String): String? = cursor.getString(cursor.getColumnIndexOrThrow(column))
            fun long(column: String): Long = cursor.getLong(cursor.getColumnIndexOrThrow(column))
            fun int(column: String): Int = cursor.getInt(cursor.getColumnIndexOrThrow(column))

            val threadId = long("_id")
            val recipientIds = string("recipient_ids")
            // The list's own rows carry "-1" or "-/10x" in place of an address.
            val recipient = if (threadId < 0 || recipientIds.isNullOrEmpty()) null
                            else Recipient.from(context, Address.fromSerialized(recipientIds), true)
            val typing = typingCache[threadId]
            val snippetUri = string("snippet_uri")

            return ConversationListModel(
                threadId,
                string("snippet"),
                string("sender_name"),
                recipient,
                long("date"),
                long("message_count"),
                int("unread_count"),
                long("snippet_type"),
                if (snippetUri != null) Uri.parse(snippetUri) else null,
                long("expires_in"),
                int("status"),
                int("delivery_receipt_count"),
                int("archived") != 0,
                long("last_seen"),
                long("message_id"),
                int("type"),
                int("read_receipt_count"),
                int("pinned") != 0,
                string("snippet_content_type"),
                int("is_formatted_text") != 0,
                string("file_name"),
                int("is_favorite") != 0,
                int("self_mention_count") > 0,
                typing?.second,
                typing?.first ?: false,
                false,
                ChatFilterType.ALL
            )
        }
    }
}
