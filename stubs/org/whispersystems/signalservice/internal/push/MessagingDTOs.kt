// Stand-ins for the service library's message-side transfer objects: acknowledgements, send
// results, pinned and scheduled messages, signaling-key payloads and their enums.
package org.whispersystems.signalservice.internal.push

/** Acknowledges one fetched envelope; isBadEncrypted 1 asks the sender to resend. */
class MessageDTO(
  var source: String? = null,
  var messageIndex: Long = 0,
  var identifier: String? = null,
  var sourceDevice: Int = 0,
  var status: Long = 1,
  var timestamp: Long = 0,
  var isBadEncrypted: Int = 0
)

class MessageDTOList(var messages: List<MessageDTO> = emptyList())

/** Where a sent message was queued, and its index in that queue. */
class MessageResponse(
  var destination: String? = null,
  var deviceId: Long = 0,
  var index: Long = 0
)

/** A payload sealed with the signaling key (IV and AES-CBC ciphertext). */
class CipherDTO(var content: ByteArray? = null)

enum class PinMessageActionTypes { CREATE, DELETE }

class PinMessageDTO(
  var actionType: Int = 0,
  var timestamp: Long = 0,
  var source: String? = null,
  var destination: String? = null,
  var messageTimestamp: Long = 0
)

class PinMessageCipherDTO(var content: ByteArray = ByteArray(0))

/** A stored pin operation of a conversation, sealed for the account that fetches it. */
class PinnedMessageInfoDTO(var applicationData: String? = null, var timestamp: Long = 0)

enum class ScheduledMessageActionTypes(val type: Int) { CREATE(0), CANCEL(1), UPDATE(2) }

enum class ScheduledMessageChatTypes(val type: Int) { INDIVIDUAL(0), GROUP_V2(1), CHANNEL(2) }

class ScheduledMessageCipherDTO(var message: ByteArray = ByteArray(0))

class ScheduledMessageOperationDTO(
  var source: String? = null,
  var destination: String? = null,
  var scheduledTime: Long? = null,
  var contentToSend: ByteArray? = null,
  contentForSync: ByteArray? = null,
  var uuid: String = "",
  var actionType: Int? = null,
  var chatType: Int? = null,
  var timestamp: Long? = null,
  var content: ByteArray? = null,
  var scheduledAt: Long? = null
) {
  @set:JvmName("assignContentForSync")
  var contentForSync: ByteArray? = contentForSync

  fun setContentForSync(value: ByteArray?) {
    contentForSync = value
  }
}

enum class BroadcastListInfoActionType { UPDATE, DELETE }

enum class ExportInfoConversationType { PRIVATE, GROUP, CHANNEL }

/** Which conversations (reduced id to type) an HTML export covered, and when. */
class ExportInfoRequest(var conversations: Map<String, Int> = emptyMap(), var timestamp: Long = 0)

class GuestConferenceRequestDTO(var roomId: String? = null)

class GuestConferenceInfoDTO(var url: String? = null, var token: String? = null)

/** The account's auto-reply as the server keeps it. */
class AutoReplyDTO(var message: String? = null, var isActivated: Boolean = false)

/** The PTT channels the account belongs to: for each, how many members are in its room and how many it has. */
data class PTTSyncChannelInfos(var infos: List<PTTSyncInfo> = emptyList())

data class PTTSyncInfo(var id: String = "", var activeParticipantsCount: Int = 0, var allParticipantsCount: Int = 0)
