/*
 * Schedules outgoing messages on the server and keeps a local table of them in step.
 * createScheduledMessage picks a builder for each chat type. Each builder encodes the text as a
 * Content protobuf and also wraps it in a sent-transcript sync message. It then protects both
 * copies (group-key encryption, per-contact encryption, or an identity-key signature for
 * channels), sends a JSON operation sealed by makeCipherDTO through the account manager, and
 * returns it so the caller can store a plaintext row under its UUID. fetchScheduledMessages works
 * the other way, replacing the local table with the server's list and recovering each body through
 * decryptScheduledMessage. Cancel and reschedule send an operation first and change the local row
 * only after that call returns.
 */
package org.velreno.securesms.conversation.scheduledmessage

import android.content.Context
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import java.io.IOException
import java.security.SecureRandom
import java.text.ParseException
import java.util.UUID
import javax.crypto.Cipher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.channel.ChannelManager
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.crypto.ProfileKeyUtil
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.model.ScheduleMessageRecord
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupEncryption
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.maliciouslink.MaliciousLinkChecker
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.InvalidKeyException
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.logging.Log
import org.whispersystems.libsignal.util.ByteUtil
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.SignalServiceAccountManager
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.messages.SignalServiceGroup
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.internal.push.ScheduledMessageActionTypes
import org.whispersystems.signalservice.internal.push.ScheduledMessageChatTypes
import org.whispersystems.signalservice.internal.push.ScheduledMessageCipherDTO
import org.whispersystems.signalservice.internal.push.ScheduledMessageOperationDTO
import org.whispersystems.signalservice.internal.push.SignalServiceProtos
import org.whispersystems.signalservice.internal.util.JsonUtil
import org.whispersystems.signalservice.internal.util.Util

/**
 * Holds only the Context; each call fetches the account manager and scheduled table afresh, so no
 * state is kept between calls.
 */
class ScheduledMessageManager(val context: Context) {

    fun fetchScheduledMessages(){
        // Runs fire-and-forget on the IO dispatcher in a new scope, so the caller can't await or
        // cancel it and sees failures only through logging and captureException.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val accountManager: SignalServiceAccountManager =
                    ApplicationDependencies.getSignalServiceAccountManager()
                val messages = accountManager.getScheduledMessages()

                // The table is wiped only after the server list arrives, so a failed fetch leaves
                // old rows intact. After a successful fetch, rows whose messages fail to decode
                // below are gone until the next fetch.
                DatabaseFactory.getScheduledTable(context).deleteAllScheduledMessage()

                for (message in messages) {
                    if(message != null) {
                        // This try wraps each message on its own, so one bad entry (a null field
                        // hit by !!, a bad signature, a parse error) doesn't stop the rest of the
                        // list.
                        try {
                            // Decodes contentForSync, the sent-transcript copy, whose sync Sent
                            // message holds the body; contentToSend is the copy prepared for
                            // recipients.
                            val content =  decryptScheduledMessage(
                                message.chatType!!,
                                message.contentForSync!!,
                                message.destination!!
                            )

                            DatabaseFactory.getScheduledTable(context).insertScheduledMessage(
                                ScheduleMessageRecord(
                                    uuid = message.uuid,
                                    destination = message.destination!!,
                                    body = content,
                                    scheduledTime = message.scheduledTime!!
                                )
                            )
                        }catch (e: Exception){
                            Log.e("ScheduledMessageManager", "Error", e)
                            ExceptionHandlerUtil.captureException(e)
                        }
                    }
                }
            }catch (e: Exception){
                Log.e("ScheduledMessageManager", "Error", e)
                ExceptionHandlerUtil.captureException(e)
            }
        }
    }

    /**
     * Reads only the local table, so results reflect the last fetch or local create, not the
     * server.
     */
    fun getScheduledMessagesForDestination(destination: String): List<ScheduleMessageRecord> {
        return DatabaseFactory.getScheduledTable(context).getScheduledMessages(destination)
    }

     fun createScheduledMessage(
        recipient: Recipient,
        chatType: ScheduledMessageChatTypes,
        message: String,
        source: String?,
        destination: String?,
        timestamp: Long
    ) {
         // Each builder in the when below makes the server call itself and throws on failure. So
         // the local insert runs only once the server call has returned normally.
         CoroutineScope(Dispatchers.IO).launch {
             if(destination != null) {
                 try {
                     val scheduledMessagePayload: ScheduledMessageOperationDTO = when (chatType) {
                         ScheduledMessageChatTypes.CHANNEL -> {
                             createChannelMessage(
                                 recipient = recipient,
                                 body = message,
                                 source = source,
                                 destination = destination,
                                 timestamp = timestamp
                             )
                         }

                         ScheduledMessageChatTypes.GROUP_V2 -> {
                             createGroupV2Message(
                                 recipient = recipient,
                                 body = message,
                                 source = source,
                                 destination = destination,
                                 timestamp = timestamp
                             )
                         }

                         ScheduledMessageChatTypes.INDIVIDUAL -> {
                             createIndividualMessage(
                                 recipient = recipient,
                                 body = message,
                                 source = source,
                                 destination = destination,
                                 timestamp = timestamp
                             )
                         }
                     }

                     // The row keeps the plaintext message, not the encrypted payload, under the
                     // UUID sent to the server, which cancel and reschedule use as the key.
                     DatabaseFactory.getScheduledTable(context).insertScheduledMessage(
                         ScheduleMessageRecord(
                             uuid = scheduledMessagePayload.uuid,
                             destination = destination,
                             body = message,
                             scheduledTime = timestamp
                         )
                     )
                 }catch (e: Exception){
                     Log.e("ScheduledMessageManager", e.message)
                     ExceptionHandlerUtil.captureException(e)
                 }
             }else{
                 // With a null destination nothing is sent or stored; the case is only reported.
                 ExceptionHandlerUtil.captureException(Exception("Destination is null."))
             }
        }
    }

    @Throws(IOException::class)
    fun createGroupV2Message(
        recipient: Recipient,
        body: String,
        source: String?,
        destination: String?,
        timestamp: Long
    ): ScheduledMessageOperationDTO {
        // The group id is the recipient's group address decoded to raw bytes; the false flag here
        // differs from the channel builder's true.
        val group = SignalServiceGroup(GroupUtil.getDecodedId(recipient.address.toGroupString()), false)

        // timestamp is the scheduled send time, so the message carries the time it is meant to go
        // out rather than the time of creation.
        val message = SignalServiceDataMessage.newBuilder()
            .withTimestamp(timestamp)
            .asGroupMessage(group)
            .withBody(body)
            .withDangerousUrls(MaliciousLinkChecker.findDangerousUrls(context, body))
            .withGroupV2(false)
            .build()

        val messageContent = createMessageContent(message)
        // Both the recipient copy and the sync copy are encrypted with the group key for the same
        // group address. The sync copy is what decryptScheduledMessage later passes to
        // GroupManagerV2.
        val encryptedMessageContent = GroupEncryption.encryptContentWithGroupKey(context, messageContent, recipient.address.toGroupString(), true)

        // Optional.absent leaves the transcript without a destination number, since the group is
        // the target.
        val sentTranscriptMessageContent = createMultiDeviceSentTranscriptContent(messageContent,
            Optional.absent(), timestamp)
        val encryptedTranscriptContent = GroupEncryption.encryptContentWithGroupKey(context,sentTranscriptMessageContent, recipient.address.toGroupString(), true)

        val uuid = UUID.randomUUID().toString()

        // scheduledTime is when the server should deliver, while timestamp records when this
        // operation was built.
        val scheduledMessagePayload = ScheduledMessageOperationDTO(
            source = source,
            destination = destination,
            scheduledTime = timestamp,
            contentToSend = encryptedMessageContent,
            contentForSync = encryptedTranscriptContent,
            uuid = uuid,
            actionType = ScheduledMessageActionTypes.CREATE.type,
            chatType = ScheduledMessageChatTypes.GROUP_V2.type,
            timestamp = System.currentTimeMillis()
        )

        val accountManager = ApplicationDependencies.getSignalServiceAccountManager()
        // The JSON is encoded as UTF-8 and sealed by makeCipherDTO before upload. An IOException
        // from scheduleMessage propagates to createScheduledMessage, which then skips the local
        // insert.
        accountManager.scheduleMessage(makeCipherDTO(JsonUtil.toJson(scheduledMessagePayload)
            .toByteArray(Charsets.UTF_8))
        )

        return scheduledMessagePayload
    }

    @Throws(IOException::class, InvalidKeyException::class)
    fun createChannelMessage(
        recipient: Recipient,
        body: String,
        source: String?,
        destination: String?,
        timestamp: Long
    ): ScheduledMessageOperationDTO {
        val decodedId = GroupUtil.getDecodedId(recipient.address.toGroupString())
        val group = SignalServiceGroup(decodedId, true)

        // Unlike the group and individual builders, the channel message also carries this
        // account's profile key.
        val message = SignalServiceDataMessage.newBuilder()
            .withTimestamp(timestamp)
            .asGroupMessage(group)
            .withBody(body)
            .withDangerousUrls(MaliciousLinkChecker.findDangerousUrls(context, body))
            .withGroupV2(false)
            .withProfileKey(getProfileKey().orNull())
            .build()

        val messageContent = createMessageContent(message)
        val sentTranscriptMessageContent = createMultiDeviceSentTranscriptContent(messageContent,
            Optional.absent(), timestamp)
        val uuid = UUID.randomUUID().toString()

        // Channel copies are signed, not encrypted. Each is the content followed by its 64-byte
        // identity-key signature, the layout that verifySignature's CHANNEL branch splits apart.
        // For example, 300 bytes of content become 364.
        val scheduledMessagePayload = ScheduledMessageOperationDTO(
            source = source,
            destination = destination,
            scheduledTime = timestamp,
            contentToSend = ByteUtil.combine(messageContent, generateSignature(messageContent)),
            contentForSync = ByteUtil.combine(sentTranscriptMessageContent,
                generateSignature(sentTranscriptMessageContent)),
            uuid = uuid,
            actionType = ScheduledMessageActionTypes.CREATE.type,
            chatType = ScheduledMessageChatTypes.CHANNEL.type,
            timestamp = System.currentTimeMillis()
        )

        val accountManager = ApplicationDependencies.getSignalServiceAccountManager()
        accountManager.scheduleMessage(makeCipherDTO(JsonUtil.toJson(scheduledMessagePayload)
            .toByteArray(Charsets.UTF_8)))

        return scheduledMessagePayload
    }

    @Throws(IOException::class)
    fun createIndividualMessage(
        recipient: Recipient,
        body: String,
        source: String?,
        destination: String?,
        timestamp: Long
    ): ScheduledMessageOperationDTO {

        val message = SignalServiceDataMessage.newBuilder()
            .withTimestamp(timestamp)
            .withBody(body)
            .withDangerousUrls(MaliciousLinkChecker.findDangerousUrls(context, body))
            .withGroupV2(false)
            .build()

        val messageContent = createMessageContent(message)

        // The recipient copy is encrypted toward the contact's serialized address, while the sync
        // copy below is encrypted toward the local number.
        val encryptedMessageContent = ScheduledIndividualEncryption()
            .encryptScheduledMessageForIndividual(
                messageContent, context, recipient.address.serialize()
            )

        // Only this builder names a destination in the transcript: the contact's phone number, via
        // getPushAddress.
        val sentTranscriptMessageContent =
            createMultiDeviceSentTranscriptContent(messageContent,
                Optional.of(recipient.address.getPushAddress()), timestamp)

        val encryptedTranscriptContent = ScheduledIndividualEncryption()
            .encryptScheduledMessageForIndividual(sentTranscriptMessageContent, context,
            TextSecurePreferences.getLocalNumber(context))

        val uuid = UUID.randomUUID().toString()

        val scheduledMessagePayload = ScheduledMessageOperationDTO(
            source = source,
            destination = destination,
            scheduledTime = timestamp,
            contentToSend = encryptedMessageContent,
            contentForSync = encryptedTranscriptContent,
            uuid = uuid,
            actionType = ScheduledMessageActionTypes.CREATE.type,
            chatType = ScheduledMessageChatTypes.INDIVIDUAL.type,
            timestamp = System.currentTimeMillis()
        )

        val accountManager = ApplicationDependencies.getSignalServiceAccountManager()
        accountManager.scheduleMessage(makeCipherDTO(JsonUtil.toJson(scheduledMessagePayload)
            .toByteArray(Charsets.UTF_8)))

        return scheduledMessagePayload
    }

    @Throws(IOException::class, ParseException::class, InvalidKeyException::class)
    fun decryptScheduledMessage(
        chatType: Int,
        data: ByteArray,
        destination: String
    ): String {

        // chatType is the Int from the server record, compared against each enum's type. An
        // unknown value yields an empty body rather than an error.
        return if(chatType == ScheduledMessageChatTypes.GROUP_V2.type) {
            // Group and channel data first has its signature checked and stripped. The matching
            // manager then processes the rest for the destination, and the output is parsed as a
            // Content whose sync Sent message holds the body.
            val verifiedMessage = verifySignature(data, ScheduledMessageChatTypes.GROUP_V2)

            val content = SignalServiceProtos.Content.parseFrom(GroupManagerV2
                .processIncomingMessage(context, verifiedMessage,destination))

            content.syncMessage.sent.message.body
        }else if(chatType == ScheduledMessageChatTypes.CHANNEL.type){
            val verifiedMessage = verifySignature(data, ScheduledMessageChatTypes.CHANNEL)

            val content = SignalServiceProtos.Content.parseFrom(ChannelManager
                .processIncomingMessage(context, verifiedMessage, destination))

            content.syncMessage.sent.message.body
        }else if(chatType == ScheduledMessageChatTypes.INDIVIDUAL.type){
            val content = decryptScheduledMessageForIndividual(data, context, destination)
            // The individual path returns null on any failure, so a failed decrypt becomes an
            // empty string here instead of an exception.
            content?.syncMessage?.sent?.message?.body ?: ""
        }else{
            ""
        }
    }

    fun decryptScheduledMessageForIndividual(
        data: ByteArray,
        context: Context,
        destination: String
    ): SignalServiceProtos.Content? {

        return try{
            // Splits off the last 148 bytes as the part passed to decryption, leaving the signed
            // data in front. For example, 300 bytes give a 152-byte front and a 148-byte tail.
            val byteSplit = ByteUtil.split(data, data.size - 148, 148)
            // iv is the front part without its trailing 64 bytes; a 152-byte front gives 88 bytes.
            val iv: ByteArray = ByteUtil.split(byteSplit[0], byteSplit[0].size - 64, 64)[0]
            // The returned bytes are discarded; the call matters only because it throws on a bad
            // signature, which the catch turns into null. For 152 bytes, it checks the 72-byte
            // middle against the last 64.
            verifySignature(byteSplit[0], ScheduledMessageChatTypes.INDIVIDUAL)

            val decryptedMessage = ScheduledIndividualEncryption()
                .decryptContentWithGroupKey(context,iv, byteSplit[1], destination)

            SignalServiceProtos.Content.parseFrom(decryptedMessage)
        }catch (e: Exception){
            ExceptionHandlerUtil.captureException(e)
            null
        }
    }


    suspend fun cancelScheduledMessage(uuid: String) {
        withContext(Dispatchers.IO) {
            try {
                // A cancel carries only the uuid plus the action and chat type; no content,
                // destination or time is sent.
                val scheduledMessagePayload = ScheduledMessageOperationDTO(
                    uuid = uuid,
                    actionType = ScheduledMessageActionTypes.CANCEL.type,
                    chatType = ScheduledMessageChatTypes.GROUP_V2.type
                )

                val accountManager = ApplicationDependencies.getSignalServiceAccountManager()
                accountManager.scheduleMessage(makeCipherDTO(JsonUtil.toJson(scheduledMessagePayload)
                    .toByteArray(Charsets.UTF_8)))

                // The local row is removed only if the server call returned; if it threw, the
                // catch skips deletion and the row stays.
                deleteScheduledMessage(uuid)
            }catch (e: Exception){
                Log.e("ScheduledMessageManager", e.message)
                ExceptionHandlerUtil.captureException(e)
            }
        }
    }

    /**
     * Touches only the local table, with no server call; errors are logged and swallowed.
     */
    suspend fun deleteScheduledMessage(uuid: String) {
        withContext(Dispatchers.IO) {
            try {
                DatabaseFactory.getScheduledTable(context)
                    .deleteScheduledMessage(uuid)
            }catch (e: Exception){
                Log.e("ScheduledMessageManager", e.message)
                ExceptionHandlerUtil.captureException(e)
            }
        }
    }

    suspend fun rescheduleMessage(uuid: String, scheduledTimestamp: Long) {
        withContext(Dispatchers.IO) {
            try {
                // Only the new time and the uuid go to the server, so the body and chat type stay
                // as first scheduled.
                val scheduledMessagePayload = ScheduledMessageOperationDTO(
                    scheduledTime = scheduledTimestamp,
                    uuid = uuid,
                    actionType = ScheduledMessageActionTypes.UPDATE.type
                )

                val accountManager = ApplicationDependencies.getSignalServiceAccountManager()
                accountManager.scheduleMessage(makeCipherDTO(JsonUtil.toJson(scheduledMessagePayload)
                    .toByteArray(Charsets.UTF_8)))

                // The local time changes only after the server call returns, the same order cancel
                // uses.
                DatabaseFactory
                    .getScheduledTable(context)
                    .rescheduleMessage(uuid, scheduledTimestamp)
            }catch (e: Exception){
                Log.e("ScheduledMessageManager", e.message)
                ExceptionHandlerUtil.captureException(e)
            }
        }
    }

    /**
     * Re-parses the encoded Content to take out its DataMessage, so the transcript embeds the same
     * message the recipients get, stamped with the scheduled timestamp.
     */
    fun createMultiDeviceSentTranscriptContent(
        content: ByteArray,
        recipient: Optional<SignalServiceAddress>,
        timestamp: Long
    ): ByteArray {
        try {

            val builder: SignalServiceProtos.Content.Builder = SignalServiceProtos.Content.newBuilder()
            val syncMessage: SignalServiceProtos.SyncMessage.Builder = createSyncMessageBuilder()

           val sentBuilder: SignalServiceProtos.SyncMessage.Sent.Builder =
                SignalServiceProtos.SyncMessage.Sent.newBuilder()
            val dataMessage: SignalServiceProtos.DataMessage =
                SignalServiceProtos.Content.parseFrom(content).dataMessage
            sentBuilder.timestamp = (timestamp)
            sentBuilder.message = (dataMessage)

            if (recipient.isPresent()) {
                // Set only when a recipient is passed, which among these builders is the
                // individual one.
                sentBuilder.destination = (recipient.get().number)
            }

            // An expiration start is recorded as the build time only when the message has a timer.
            if (dataMessage.expireTimer > 0) {
                sentBuilder.expirationStartTimestamp = (System.currentTimeMillis())
            }

            syncMessage.setSent(sentBuilder)
            return builder.setSyncMessage(syncMessage).build().toByteArray()
        } catch (e1: InvalidProtocolBufferException) {
            ExceptionHandlerUtil.captureException(e1)
            // The input was just serialized by createMessageContent, so a parse failure is
            // rethrown as an AssertionError. Being an Error, it passes through catch (Exception)
            // blocks.
            throw AssertionError(e1)
        }
    }

    fun createSyncMessageBuilder(): SignalServiceProtos.SyncMessage.Builder {
        val random = SecureRandom()
        // Padding is a buffer of random length from Util.getRandomLengthBytes, then filled with
        // SecureRandom bytes.
        val padding = Util.getRandomLengthBytes(512)
        random.nextBytes(padding)
        val builder = SignalServiceProtos.SyncMessage.newBuilder()
        builder.setPadding(ByteString.copyFrom(padding))
        return builder
    }

    @Throws(IOException::class)
    fun createMessageContent(message: SignalServiceDataMessage): ByteArray {
        val container = SignalServiceProtos.Content.newBuilder()
        val builder = SignalServiceProtos.DataMessage.newBuilder()

        // Optional fields are copied only when present, so absent ones keep protobuf defaults.
        if (message.body.isPresent) {
            builder.setBody(message.body.get())
        }
        if (message.groupInfo.isPresent){
            builder.setGroup(createGroupContent(message.groupInfo.get()))
        }
        if (message.expiresInSeconds > 0) {
            builder.expireTimer = message.expiresInSeconds
        }
        if (message.profileKey.isPresent) {
            builder.profileKey = ByteString.copyFrom(message.profileKey.get())
        }
        if (message.dangerousUrls.isNotEmpty()) {
            builder.addAllDangerousUrls(message.dangerousUrls)
        }
        builder.timestamp = message.timestamp
        builder.isFormattedText = message.isFormattedText
        // isGroupV2 is forced false whatever the message's own setting.
        builder.isGroupV2 = false
        builder.isBroadcast = message.isBroadcast
        return container.setDataMessage(builder).build().toByteArray()
    }

    fun getProfileKey(): Optional<ByteArray> {
        return Optional.of(ProfileKeyUtil.getProfileKey(context))
    }

    @Throws(IOException::class)
    fun createGroupContent(group: SignalServiceGroup): SignalServiceProtos.GroupContext {
        val builder = SignalServiceProtos.GroupContext.newBuilder()
        // Only the id and DELIVER type are set; no name, members or avatar.
        builder.setId(ByteString.copyFrom(group.groupId))
        builder.type = SignalServiceProtos.GroupContext.Type.DELIVER
        val groupInfo = builder.build()
        return groupInfo
    }

    fun makeCipherDTO(json: ByteArray): ScheduledMessageCipherDTO {
        try {
            val symmetricCipher = SymmetricCipher()
            val encryptedMessage = symmetricCipher.encryptedData(json, Cipher.ENCRYPT_MODE)
            // The output is the cipher's IV followed by the ciphertext. Both come from the same
            // SymmetricCipher instance, so the IV matches the data.
            val data = ByteUtil.combine(symmetricCipher.iv, encryptedMessage)
            return ScheduledMessageCipherDTO(data)
        }catch (e: Exception){
            ExceptionHandlerUtil.captureException(e)
        }
        // Reached only when encryption threw: the exception is reported and an empty payload is
        // returned instead of rethrown.
        return ScheduledMessageCipherDTO(ByteArray(0))
    }

    @Throws(InvalidKeyException::class)
    fun generateSignature(data: ByteArray): ByteArray {
        // Signs with this account's identity private key. verifySignature checks against the
        // public key of the same pair, so only data signed by this account passes.
        val secretKey = IdentityKeyUtil.getIdentityKeyPair(context)
        return Curve.calculateSignature(secretKey.privateKey, data)
    }

    @Throws(ParseException::class, InvalidKeyException::class)
    fun verifySignature(cipher: ByteArray, type: ScheduledMessageChatTypes): ByteArray {
        val secretKey = IdentityKeyUtil.getIdentityKeyPair(context)
        // Group and individual data use a three-part layout and channel data a two-part one; any
        // other type returns an empty array without a check.
        if ( type != ScheduledMessageChatTypes.GROUP_V2
            && type != ScheduledMessageChatTypes.INDIVIDUAL) {

            if (type == ScheduledMessageChatTypes.CHANNEL) {
                // Signed payload followed by a 64-byte signature
                val byteSplit = ByteUtil.split(cipher, cipher.size - 64, 64)
                if (!Curve.verifySignature(secretKey.publicKey.publicKey, byteSplit[0], byteSplit[1])) {
                    throw InvalidKeyException("Invalid signature")
                }

                // Returns the payload with the signature stripped, so 364 bytes in give 300 out.
                return byteSplit[0]
            }
            return ByteArray(0)
        }

        // 16-byte prefix, signed payload, then a 64-byte signature over the payload
        val byteSplit = ByteUtil.split(cipher, 16, cipher.size - 80, 64)
        // For example, 200 bytes split into 16, 120 and 64; the signature must match only the
        // 120-byte middle.
        if (!Curve.verifySignature(secretKey.publicKey.publicKey, byteSplit[1], byteSplit[2])) {
            throw InvalidKeyException("Invalid signature")
        }

        // The 16-byte prefix is kept in front of the payload and only the signature is dropped, so
        // 200 bytes in give 136 out.
        return ByteUtil.combine(byteSplit[0], byteSplit[1])
    }

    fun Address.getPushAddress(): SignalServiceAddress {
        // Builds an address from the phone string alone, with no UUID.
        return SignalServiceAddress(this.toPhoneString(), Optional.fromNullable(null))
    }
}
