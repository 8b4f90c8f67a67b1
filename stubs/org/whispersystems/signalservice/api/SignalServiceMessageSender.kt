// Stand-in for the service library's message sender: seals data messages with Signal-protocol
// sessions (building them from the server's pre-keys when missing) and queues them on the
// in-memory server for every device of the recipient, with a transcript to this account's other
// devices (the server answers with the recipient's auto reply when it is on); polls, exams,
// broadcast lists and group messages go to the server's services.
package org.whispersystems.signalservice.api

import com.google.protobuf.ByteString
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.libsignal.SessionBuilder
import org.whispersystems.libsignal.SignalProtocolAddress
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.protocol.CiphertextMessage
import org.whispersystems.libsignal.state.PreKeyBundle
import org.whispersystems.libsignal.state.SignalProtocolStore
import org.whispersystems.signalservice.api.crypto.SignalServiceCipher
import org.whispersystems.signalservice.api.crypto.UntrustedIdentityException
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException
import org.whispersystems.signalservice.api.push.exceptions.EncapsulatedExceptions
import org.whispersystems.signalservice.api.push.exceptions.NetworkFailureException
import org.whispersystems.signalservice.api.push.exceptions.UnregisteredUserException
import org.whispersystems.signalservice.api.util.CredentialsProvider
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration
import org.whispersystems.signalservice.internal.push.ExamOperationDTO
import org.whispersystems.signalservice.internal.push.ExamSubmitDTO
import org.whispersystems.signalservice.internal.push.MessageResponse
import org.whispersystems.signalservice.internal.push.OutgoingPushMessageList
import org.whispersystems.signalservice.internal.push.PollOperationDTO
import org.whispersystems.signalservice.internal.push.PollVoteDTO
import org.whispersystems.signalservice.internal.push.PushServiceSocket
import org.whispersystems.signalservice.internal.push.SignalServiceProtos
import org.whispersystems.signalservice.internal.util.JsonUtil
import java.io.IOException

/**
 * Imitates the service library's message sender, but nothing leaves the process. The library's
 * sender sends over HTTPS through its push socket and retries when the server reports mismatched
 * or stale devices. This stub instead hands each message straight to an in-memory server reached
 * through PushServiceSocket.server, and goes once over the device ids that server lists. Sessions
 * are still built and messages still sealed with the given Signal protocol store and cipher. Read
 * receipts and the profile-key, configuration and broadcast-list syncs go out as unsealed JSON
 * payloads, unlike the library, which seals receipts and sync messages in Content like other
 * messages.
 */
class SignalServiceMessageSender(
  configuration: SignalServiceConfiguration,
  credentials: CredentialsProvider,
  private val store: SignalProtocolStore,
  userAgent: String?
) {

  enum class MessageType { message, sync }

  enum class EncryptionMode { FULL, NONE }

  private val socket = PushServiceSocket(configuration, credentials, userAgent)
  private val server get() = socket.server
  private val cipher = SignalServiceCipher(SignalServiceAddress(credentials.user), store)

  /**
   * Tells [recipient]'s devices that this account read its messages sent at [timestamps]: a
   * READ_RECEIPT envelope whose content is the timestamps as a JSON array.
   */
  @Throws(IOException::class)
  fun sendReadReceipt(recipient: SignalServiceAddress, timestamps: List<Long>) {
    socket.account()
    server.deliver(recipient.number, SignalServiceEnvelope.READ_RECEIPT, socket.localNumber, socket.deviceId,
                   System.currentTimeMillis(), org.whispersystems.signalservice.internal.util.JsonUtil.toJson(timestamps).toByteArray())
  }

  /** Sends one data message to [recipient] and a transcript of it to this account's other devices. */
  @Throws(IOException::class, UntrustedIdentityException::class)
  fun sendMessage(recipient: SignalServiceAddress, message: SignalServiceDataMessage): List<MessageResponse> {
    val account = socket.account()
    if (server.account(recipient.number) == null) throw UnregisteredUserException(recipient.number)
    val responses = sendContent(recipient.number, message.timestamp, content(message, null))
    if (recipient.number != account.number) sendContent(account.number, message.timestamp, content(message, recipient.number))
    return responses
  }

  /**
   * Sends each broadcast entry (an object with signalServiceAddress, signalServiceDataMessage and
   * signalServiceSyncDataMessage) to its recipient; failures per recipient are gathered.
   */
  @Throws(IOException::class, EncapsulatedExceptions::class)
  fun sendBroadcastMessage(messages: List<*>, type: MessageType, mode: EncryptionMode): List<MessageResponse> {
    val account = socket.account()
    val responses = ArrayList<MessageResponse>()
    val untrusted = ArrayList<UntrustedIdentityException>()
    val unregistered = ArrayList<UnregisteredUserException>()
    val network = ArrayList<NetworkFailureException>()
    val unauthorized = ArrayList<AuthorizationFailedException>()
    for (entry in messages) {
      val address = property(entry, "signalServiceAddress") as SignalServiceAddress
      val message = property(entry, "signalServiceDataMessage") as SignalServiceDataMessage
      val sync = property(entry, "signalServiceSyncDataMessage") as SignalServiceDataMessage
      try {
        if (server.account(address.number) == null) throw UnregisteredUserException(address.number)
        responses += sendContent(address.number, message.timestamp, content(message, null))
        if (address.number != account.number) sendContent(account.number, sync.timestamp, content(sync, address.number))
      } catch (e: UntrustedIdentityException) {
        untrusted += e
      } catch (e: UnregisteredUserException) {
        unregistered += e
      } catch (e: AuthorizationFailedException) {
        unauthorized += AuthorizationFailedException(e.message, address.number)
      } catch (e: IOException) {
        network += NetworkFailureException(address.number, e)
      }
    }
    if (untrusted.isNotEmpty() || unregistered.isNotEmpty() || network.isNotEmpty() || unauthorized.isNotEmpty()) {
      throw EncapsulatedExceptions(untrusted, unregistered, network, unauthorized, responses)
    }
    return responses
  }

  /** Tells this account's other devices about a broadcast list (the BroadcastListDto JSON). */
  @Throws(IOException::class)
  fun sendBroadcastInfo(content: ByteArray) {
    val account = socket.account()
    server.deliver(account.number, SignalServiceEnvelope.SYNC_BROADCAST_LIST, account.number, socket.deviceId, System.currentTimeMillis(), content)
  }

  /** Tells this account's other devices its profile changed: the profile key and whether the avatar was removed (JSON). */
  @Throws(IOException::class)
  fun sendProfileKeyUpdate(profileKey: ByteArray, avatarRemoved: Boolean) {
    val account = socket.account()
    val content = JsonUtil.toJson(mapOf("profileKey" to org.whispersystems.signalservice.internal.util.Base64.encodeBytes(profileKey),
                                        "avatarRemoved" to avatarRemoved)).toByteArray()
    server.deliver(account.number, SignalServiceEnvelope.SYNC_PROFILE_KEY, account.number, socket.deviceId, System.currentTimeMillis(), content)
  }

  /** Tells this account's other devices whether read receipts are on (JSON). */
  @Throws(IOException::class)
  fun sendReadReceiptConfiguration(readReceipts: Boolean) {
    val account = socket.account()
    val content = JsonUtil.toJson(mapOf("readReceipts" to readReceipts)).toByteArray()
    server.deliver(account.number, SignalServiceEnvelope.SYNC_CONFIGURATION, account.number, socket.deviceId, System.currentTimeMillis(), content)
  }

  /** Sends group and channel messages the app has already sealed with the group key. */
  @Throws(IOException::class)
  fun sendGroupMessages(lists: List<OutgoingPushMessageList>): List<MessageResponse> {
    val account = socket.account()
    return lists.flatMap { server.groups.send(account, socket.deviceId, it) }
  }

  @Throws(IOException::class)
  fun sendCreatePollMessage(poll: PollOperationDTO): PollOperationDTO? = server.services.createPoll(socket.account(), socket.deviceId, poll)

  @Throws(IOException::class)
  fun sendPollVoteMessage(vote: PollVoteDTO): PollOperationDTO? = server.services.vote(socket.account(), socket.deviceId, vote)

  @Throws(IOException::class)
  fun sendCreateExamMessage(exam: ExamOperationDTO): ExamOperationDTO? = server.services.createExam(socket.account(), socket.deviceId, exam).copy()

  @Throws(IOException::class)
  fun sendSubmitExamMessage(submit: ExamSubmitDTO): Boolean = server.services.submitExam(socket.account(), socket.deviceId, submit)

  @Throws(IOException::class)
  fun sendEndExamMessage(uuid: String): Boolean = server.services.endExam(socket.account(), socket.deviceId, uuid)

  @Throws(IOException::class)
  fun sendDeleteExamMessage(uuid: String): Boolean = server.services.deleteExam(socket.account(), socket.deviceId, uuid)

  /** Seals [content] for every device of [number] (skipping this one) and queues it. */
  private fun sendContent(number: String, timestamp: Long, content: ByteArray): List<MessageResponse> {
    val responses = ArrayList<MessageResponse>()
    for (deviceId in server.deviceIds(number)) {
      if (number == socket.localNumber && deviceId == socket.deviceId) continue
      val address = SignalProtocolAddress(number, deviceId)
      if (!store.containsSession(address)) buildSession(address)
      val sealed = try {
        cipher.encrypt(address, content)
      } catch (e: org.whispersystems.libsignal.UntrustedIdentityException) {
        throw UntrustedIdentityException(e.message, number, e.untrustedIdentity)
      }
      val type = if (sealed.type == CiphertextMessage.PREKEY_TYPE) SignalServiceEnvelope.PREKEY_BUNDLE else SignalServiceEnvelope.CIPHERTEXT
      responses += server.deliver(number, type, socket.localNumber, socket.deviceId, timestamp, sealed.serialize(), null, deviceId)
    }
    if (number != socket.localNumber) server.services.sendAutoReply(socket.localNumber, number)
    return responses
  }

  private fun buildSession(address: SignalProtocolAddress) {
    // Pre-keys are taken from the in-memory server instead of being fetched as a bundle over the
    // network as the library does. When the server has no one-time pre-key left, the bundle
    // carries id -1 and a null key, so the session is built from the signed pre-key alone.
    val (keys, oneTime) = server.takePreKeys(address.name, address.deviceId)
    val bundle = PreKeyBundle(keys.registrationId, address.deviceId, oneTime?.first ?: -1,
                              oneTime?.let { Curve.decodePoint(it.second, 0) }, keys.signedPreKeyId,
                              Curve.decodePoint(keys.signedPreKey, 0), keys.signedPreKeySignature, IdentityKey(keys.identityKey, 0))
    try {
      SessionBuilder(store, address).process(bundle)
    } catch (e: org.whispersystems.libsignal.UntrustedIdentityException) {
      throw UntrustedIdentityException(e.message, address.name, e.untrustedIdentity)
    }
  }

  private fun property(entry: Any?, name: String): Any? =
    entry!!.javaClass.getMethod("get" + name.replaceFirstChar { it.uppercase() }).invoke(entry)

  /** The Content bytes of a data message, or of a transcript of it when sent to [destination]. */
  private fun content(message: SignalServiceDataMessage, syncDestination: String?): ByteArray {
    val data = SignalServiceProtos.DataMessage.newBuilder()
      .setTimestamp(message.timestamp)
      .setExpireTimer(message.expiresInSeconds)
      .setFlags((if (message.isExpirationUpdate) 1 else 0) or (if (message.isScreenshotTaken) 2 else 0))
      .addAllDangerousUrls(message.dangerousUrls)
      .setIsFormattedText(message.isFormattedText)
      .setIsGroupV2(message.isGroupV2)
      .setIsBroadcast(message.isBroadcast)
    if (message.body.isPresent) data.body = message.body.get()
    if (message.profileKey.isPresent) data.profileKey = ByteString.copyFrom(message.profileKey.get())
    if (message.groupInfo.isPresent) {
      data.group = SignalServiceProtos.GroupContext.newBuilder()
        .setId(ByteString.copyFrom(message.groupInfo.get().groupId))
        .setType(SignalServiceProtos.GroupContext.Type.valueOf(message.groupInfo.get().type.name))
        .build()
    }
    message.attachments.orNull()?.filterIsInstance<SignalServiceAttachmentPointer>()?.forEach { pointer ->
      data.addAttachments(SignalServiceProtos.AttachmentPointer.newBuilder()
        .setId(pointer.id.toString())
        .setContentType(pointer.contentType ?: "")
        .setKey(ByteString.copyFrom(pointer.key ?: ByteArray(0)))
        .also { if (pointer.size.isPresent) it.size = pointer.size.get() }
        .also { if (pointer.fileName.isPresent) it.fileName = pointer.fileName.get() }
        .also { if (pointer.digest.isPresent) it.digest = ByteString.copyFrom(pointer.digest.get()) }
        .also { if (pointer.caption.isPresent) it.caption = pointer.caption.get() }
        .setWidth(pointer.width).setHeight(pointer.height).setVoiceNote(pointer.voiceNote))
    }
    val content = SignalServiceProtos.Content.newBuilder()
    if (syncDestination == null) {
      content.dataMessage = data.build()
    } else {
      content.syncMessage = SignalServiceProtos.SyncMessage.newBuilder()
        .setSent(SignalServiceProtos.SyncMessage.Sent.newBuilder().setDestination(syncDestination).setTimestamp(message.timestamp).setMessage(data))
        .build()
    }
    return content.build().toByteArray()
  }
}
