/*
 * Turns batches of incoming server envelopes into plaintext and parsed content, then passes the
 * messages that survive to PushProcessMessageJob. getNormalizedMessages runs each batch through
 * three passes in a fixed order. First, decrypts fills each message's decrypted bytes and sets its
 * bad-encrypted or duplicate flag. Next, deserializeMessages turns those bytes into a
 * SignalServiceContent. Last, handleIndex records non-duplicate envelopes in the message index
 * table before a final filter runs. decryptMessages and decryptReceiptMessages each hold a receive
 * lock for the whole batch, and outside migration the list they return holds only the envelopes
 * that failed to decrypt.
 */
package org.velreno.securesms.IncomingMessageComponets

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.io.IOException
import javax.crypto.BadPaddingException
import org.msb.vatan.R
import org.prisanex.call.network.model.AcceptedMessageDTO
import org.prisanex.call.network.model.BusyMessageDTO
import org.prisanex.call.network.model.CallCipherDTO
import org.prisanex.call.network.model.CallFinishedMessageDTO
import org.prisanex.call.network.model.CallMessageType
import org.prisanex.call.network.model.CreateMessageDTO
import org.prisanex.call.network.model.SyncCallFinishedMessageDTO
import org.velreno.securesms.call.encryption.CallV3EncryptionManager
import org.velreno.securesms.channel.ChannelManager
import org.velreno.securesms.conversation.scheduledmessage.ScheduledIndividualEncryption
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.crypto.storage.SignalProtocolStoreImpl
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.IdentityDatabase
import org.velreno.securesms.database.MessageIndexDatabase
import org.velreno.securesms.database.MessagingDatabase
import org.velreno.securesms.groupsv2.GroupEncryption
import org.velreno.securesms.groupsv2.GroupErrorManager
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.jobs.PushProcessMessageJob
import org.velreno.securesms.jobs.PushReceiptMessageReceivedJob
import org.velreno.securesms.jobs.PushReceivedJob
import org.velreno.securesms.jobs.RetrieveProfileJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.notifications.MessageNotifier
import org.velreno.securesms.notifications.NotificationChannels
import org.velreno.securesms.notifications.PendingIntentUtils
import org.velreno.securesms.pinnedmessage.PinnedMessageManager
import org.velreno.securesms.ptt.network.PTTIncomingMessageProcessor
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingPreKeyBundleMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.PendingIntentFlags
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.concurrent.SignalExecutors
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.whispersystems.libsignal.InvalidKeyException
import org.whispersystems.libsignal.InvalidKeyIdException
import org.whispersystems.libsignal.InvalidMessageException
import org.whispersystems.libsignal.InvalidVersionException
import org.whispersystems.libsignal.LegacyMessageException
import org.whispersystems.libsignal.NoSessionException
import org.whispersystems.libsignal.DuplicateMessageException
import org.whispersystems.libsignal.UntrustedIdentityException
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.ecc.ECPublicKey
import org.whispersystems.libsignal.protocol.PreKeySignalMessage
import org.whispersystems.libsignal.util.ByteUtil
import org.whispersystems.libsignal.util.Pair
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.crypto.LocationCipher
import org.whispersystems.signalservice.api.crypto.SignalServiceCipher
import org.whispersystems.signalservice.api.messages.SignalServiceContent
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.messages.SignalServiceGroup
import org.whispersystems.signalservice.api.messages.calls.SignalServiceCallMessage
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.internal.push.PinMessageDTO
import org.whispersystems.signalservice.internal.push.ScheduledMessageChatTypes
import org.whispersystems.signalservice.internal.push.ScheduledMessageCipherDTO
import org.whispersystems.signalservice.internal.push.ScheduledMessageOperationDTO
import org.whispersystems.signalservice.internal.util.JsonUtil

/**
 * Holds nothing but the Context, through which every method reaches databases, preferences and the
 * protocol store, so no state carries over from one batch to the next.
 */
class DecryptManager(val context: Context) {

    companion object {
        private const val TAG = "DecryptManager"
    }

    /**
     * Entry point for ordinary pushes, run entirely under PushReceivedJob.RECEIVE_LOCK. Callers
     * that share that lock therefore never run decrypt passes at the same time. The returned
     * envelopes are the bad-encrypted failures only; processed messages go to
     * PushProcessMessageJob and never come back to the caller.
     */
    fun decryptMessages(incomingMessages: List<IncomingSignalServiceMessage>): List<SignalServiceEnvelope> {
        synchronized(PushReceivedJob.RECEIVE_LOCK) {
            // While the identity key is missing or the SQLCipher migration is pending, nothing is
            // decrypted. Every envelope is kept in the push database, a notification asks the user
            // to unlock, and an empty list goes back, so the caller sees no failures for this
            // batch.
            if (needsMigration()) {
                Log.w(TAG, "Skipping and storing envelopes, waiting for migration...")

                incomingMessages.forEach {
                    val envelope = it.envelope
                    DatabaseFactory.getPushDatabase(context).insert(envelope)
                }
                postMigrationNotification()
                return emptyList()
            } else {
                // first holds the bad-encrypted envelopes. second holds the messages left after
                // dropping those with a missing source and those that are blocked, duplicate or
                // bad.
                val results: Pair<List<SignalServiceEnvelope>, List<IncomingSignalServiceMessage>> =
                    getNormalizedMessages(incomingMessages)

                val envelopes: List<SignalServiceEnvelope> = results.first()
                if (results.second().isNotEmpty()) {
                    val pushProcessMessageJob = PushProcessMessageJob(context)
                    pushProcessMessageJob.process(results.second())
                }
                return envelopes
            }
        }
    }

    /**
     * Same normalisation as decryptMessages, but it takes the lock named on
     * PushReceiptMessageReceivedJob and has no migration check. Surviving messages are grouped by
     * processReceiptMessage before any receipt is handled, and the bad-encrypted envelopes are
     * returned in the same way.
     */
    fun decryptReceiptMessages(incomingMessages: List<IncomingSignalServiceMessage>): List<SignalServiceEnvelope> {
        synchronized(PushReceiptMessageReceivedJob.RECEIVE_LOCK) {
            val results: Pair<List<SignalServiceEnvelope>, List<IncomingSignalServiceMessage>> = getNormalizedMessages(incomingMessages)
            val envelopes: List<SignalServiceEnvelope> = results.first()
            if (results.second().isNotEmpty()) {
                var pushProcessMessageJob = PushProcessMessageJob(context)
                val receiptPairList = pushProcessMessageJob.processReceiptMessage(results.second())
                // Each pair's first element is a list of receipts. Only that list is handed on,
                // with null as the first argument, and its size is logged for each group.
                for (receiptPair in receiptPairList) {
                    Log.w(TAG, "Handle receipt message size  ${receiptPair.first.size}")
                    pushProcessMessageJob.handleReceiptMessageMulti(null, receiptPair.first)
                }

            }

            return envelopes
        }
    }



    /**
     * Must run after decrypts and deserializeMessages, because getMessageType reads both the
     * parsed content and the bad-encrypted flag. Duplicates are left out. Blocked, sourceless and
     * bad-encrypted messages are still indexed, because this runs before the filter in
     * getNormalizedMessages. An all-duplicate batch makes no database call.
     */
    fun handleIndex(list: List<IncomingSignalServiceMessage>) = run{
        val pairList = ArrayList<Pair<SignalServiceEnvelope,Int>>()
        for (i in list){
            if (i.isDuplicateMessage) continue

            pairList.add(Pair(i.envelope,getMessageType(i)))
        }
        if (pairList.isNotEmpty()) addToIndexDatabase(pairList)
    }

    /**
     * Checks in a fixed order and returns the SubType ordinal. So a bad-encrypted message that
     * still carries a present call message is typed CALL_MESSAGE. Example: a present reaction data
     * message with the flag unset gives REACTION, and no content with the flag unset gives
     * UNKNOWN. Because ordinals are stored, reordering the SubType entries changes what existing
     * rows mean.
     */
    fun getMessageType(message: IncomingSignalServiceMessage): Int {
        val content = message.content
        if (content != null && content.callMessage != null &&
            content.callMessage.isPresent) {
            return MessageIndexDatabase.SubType.CALL_MESSAGE.ordinal
        } else if (message.isBadEncrypted) {
            return MessageIndexDatabase.SubType.BAD_ENCRYPTED.ordinal
        } else if (content != null && content.dataMessage != null
            && content.dataMessage.isPresent && content.dataMessage.get().isReaction) {
            return MessageIndexDatabase.SubType.REACTION.ordinal;
        } else {
            return MessageIndexDatabase.SubType.UNKNOWN.ordinal
        }
    }


    /**
     * One insert call for the whole batch. Each pair holds the envelope and the ordinal from
     * getMessageType.
     */
    fun addToIndexDatabase(envelopes: List<Pair<SignalServiceEnvelope, Int>>) {
        DatabaseFactory.getMessageIndexDatabase(context).insert(envelopes)
    }



    /**
     * The three passes change the same message objects in place, so their order matters.
     * deserializeMessages reads the bytes that decrypts stored, and handleIndex reads the content
     * and flags set by both. The sms id is always absent here, so each failure handler inserts a
     * new placeholder row instead of marking an existing one.
     */
    fun getNormalizedMessages(list: List<IncomingSignalServiceMessage>): Pair<List<SignalServiceEnvelope>,List<IncomingSignalServiceMessage>> {
        val processList = ArrayList<IncomingSignalServiceMessage>()
        val badMessages = ArrayList<SignalServiceEnvelope>()
        val smsMessageId: Optional<Long> = Optional.absent()
        decrypts(list, smsMessageId)
        deserializeMessages(list, smsMessageId)
        handleIndex(list)
        // Precedence follows the branch order. A blocked sender's message is ignored even when it
        // is also duplicate or bad, so its envelope never reaches the returned bad list. A message
        // flagged both duplicate and bad is also dropped without being returned.
        for (message in list) {
            val source = message.source
            if (source == null) {
                Log.w(TAG, "Missing source for incoming message, dropping.")
                continue // Skip this message
            }

            if (source.isBlocked) {
                Log.w(TAG, "*** Received blocked push message, ignoring...")
            } else if (message.isDuplicateMessage) {
                Log.w(TAG, "*** duplicate message, ignoring...")
            } else if (message.isBadEncrypted) {
                Log.w(TAG, "*** bad encrypted message, ignoring...")
                badMessages.add(message.envelope)
            } else {
                processList.add(message)
            }
        }

        return Pair(badMessages,processList)
    }


    /**
     * True when the local identity key is absent or the preference still asks for the SQLCipher
     * migration. Either one makes decryptMessages store the envelopes instead of decrypting them.
     */
    fun needsMigration(): Boolean {
        return !IdentityKeyUtil.hasIdentityKey(context) || TextSecurePreferences.getNeedsSqlCipherMigration(context)
    }

    /**
     * On API 33 and above without POST_NOTIFICATIONS, the method returns before building anything,
     * so the stored envelopes wait with nothing shown. Otherwise it posts a high-priority
     * notification in the message category that sounds and vibrates. Its id is fixed, so a later
     * locked batch replaces this notification instead of stacking a second one.
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun postMigrationNotification() {
        // Check if we have POST_NOTIFICATIONS permission (required on Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "POST_NOTIFICATIONS not granted; skipping migration notification.")
            return
        }

        val notificationManagerCompat = NotificationManagerCompat.from(context)
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, NotificationChannels.getMessagesChannel(context))
                .setSmallIcon(R.drawable.icon_notification)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentTitle(context.getString(R.string.PushDecryptJob_new_locked_message))
                .setContentText(context.getString(R.string.PushDecryptJob_unlock_to_view_pending_messages))
        // Request code 0 with the same clear-top intent to MainActivity each time, so the system
        // matches one PendingIntent for every post.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            PendingIntentUtils.clearTop(context, MainActivity::class.java),
            PendingIntentFlags.mutable()
        )

        builder.setContentIntent(pendingIntent)
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
        notificationManagerCompat.notify(494949, builder.build())
    }

    /**
     * First pass. A switch on the envelope type sends the ciphertext to the matching subsystem and
     * stores the result with setDecrypted; types it does not list are left untouched. After that,
     * whatever the type, an envelope marked encrypted goes through the session cipher, and a
     * successful decrypt replaces any bytes the switch stored. The same list is returned, with
     * every item changed in place.
     */
    fun decrypts(list: List<IncomingSignalServiceMessage>, smsMessageId: Optional<Long>): List<IncomingSignalServiceMessage> {

        var start = System.currentTimeMillis()
        // created on the first encrypted envelope and reused for the rest of the list
        var cipher: SignalServiceCipher? = null
        for (i in list){
            val envelope: SignalServiceEnvelope = i.envelope

            // Logging is skipped for typing, speaking and group v2 receipt envelopes, and for
            // receipts that carry a group id. Example: isReceipt true with hasGroupId false gives
            // log true, so a one-to-one receipt is still logged.
            val log: Boolean = !(envelope.isTyping || envelope.isSpeaking || envelope.isGroupV2ReceiptType) && (!envelope.isReceipt || !envelope.hasGroupId())

            if (log) {
                Log.w(TAG, "[MESSAGE] Incoming message decrypt process started. Message timestamp: " + envelope.timestamp + ", server timestamp: " + envelope.serverTimestamp + ", message type: " + envelope.type + ", message source: " + envelope.source)
            }
            try {
                // Routing by type number: 18 and 32 go to ChannelManager with the group id, and 19
                // and 33 to its update path with the sender. 22 and 24 go to GroupManagerV2 with
                // the group id, and 23 and 25 to its update path. 36 to 38 go to the PTT
                // processor, 27 to the call signaling key, 34 to the scheduled-message unwrap and
                // 39 to the pinned-message key.
                when (envelope.type) {
                    18, 32 -> {
                        val ciphertext: ByteArray = envelope.content

                        i.setDecrypted(
                            ChannelManager.processIncomingMessage(
                                context,
                                ciphertext,
                                envelope.groupId,
                            )
                        )
                    }

                    19, 33 -> {
                        val ciphertext: ByteArray = envelope.content
                        val source: String = envelope.source

                        i.setDecrypted(
                            ChannelManager.processIncomingUpdateMessageDecrypt(
                                context,
                                ciphertext,
                                source
                            )
                        )
                    }

                    38, 36, 37 -> {
                        // Only 38 sets isAlert and only 36 sets isSpeaking, so type 37 reaches the
                        // processor with both flags false.
                        val isAlert: Boolean = envelope.type == 38
                        val isSpeaking = envelope.type == 36

                        val ciphertext: ByteArray = envelope.content

                        i.setDecrypted(
                            PTTIncomingMessageProcessor().processUpdateMessageDecrypt(
                                context,
                                ciphertext,
                                isSpeaking,
                                isAlert
                            )
                        )
                    }

                    22, 24 -> {
                        val ciphertext = envelope.content
                        i.setDecrypted(GroupManagerV2.processIncomingMessage(context, ciphertext, envelope.groupId))
                    }

                    23, 25 -> {
                        val ciphertext = envelope.content
                        val source = envelope.source
                        i.setDecrypted(GroupManagerV2.processIncomingUpdateMessageDecrypt(context, ciphertext, source))
                    }

                    27 -> {

                        val ciphertext = envelope.content

                        i.setDecrypted(
                            CallV3EncryptionManager().decryptContentWithSignalingKey(
                                ciphertext
                            )
                        )
                    }

                    34 -> {
                        // The operation's content is preferred. contentForSync is stored only when
                        // content is null, and it may itself be null, which leaves decrypted as
                        // null for deserializeMessages to log.
                        val scheduledMessage = this.decryptScheduledMessage(envelope,context)

                        if (scheduledMessage.content != null) {
                            i.setDecrypted(scheduledMessage.content)
                        } else {
                            i.setDecrypted(scheduledMessage.contentForSync)
                        }
                    }

                    39 -> {
                        val ciphertext = envelope.content
                        i.setDecrypted(
                            PinnedMessageManager().decryptContentWithSignalingKey(
                                ciphertext
                            )
                        )
                    }
                }
            } catch (e: BadPaddingException) {
                // This clause must stay ahead of the general Exception clause, or the
                // signaling-key error handling is never reached. A signaling-key failure is logged
                // but does not set the bad-encrypted flag.
                GroupErrorManager.handleBadDecryptForSignalingKey(context)
                Log.w(TAG, e)
                ExceptionHandlerUtil.captureException(e)
            }catch (e: Exception) {
                Log.w(TAG, e)
                ExceptionHandlerUtil.captureException(e)
                i.setBadEncrypted(true)
            }

            //encrypted metadata
            if (envelope.isEncrypted) {
                if (cipher == null) {
                    val axolotlStore: SignalProtocolStoreImpl = SignalProtocolStoreImpl(context)
                    val serviceCipher = SignalServiceCipher(
                        SignalServiceAddress(
                        TextSecurePreferences.getLocalNumber(context)
                        ),
                        axolotlStore
                    )


                    cipher = serviceCipher
                }

                try {
                    // With a group id, a live-location message is opened with the group key from
                    // GroupEncryption; without one it is opened with LocationCipher. Every other
                    // encrypted envelope goes through the session cipher, using the legacy body
                    // when one is present and the content otherwise.
                    if (!envelope.groupId.isNullOrEmpty()) {
                        i.setDecrypted(
                            if (!envelope.isLiveLocationMessage) cipher.decrypt(
                                envelope,
                                (if (envelope.hasLegacyMessage()) envelope.legacyMessage else envelope.content)
                            ) else GroupEncryption.decryptContentWithGroupKey(
                                context,
                                envelope.content,
                                envelope.groupId!!
                            )
                        )
                    } else {
                        i.setDecrypted(
                            if (!envelope.isLiveLocationMessage) cipher.decrypt(
                                envelope,
                                (if (envelope.hasLegacyMessage()) envelope.legacyMessage else envelope.content)
                            ) else LocationCipher.decrypt(
                                context,
                                envelope,
                                envelope.content
                            )
                        )
                    }

                    if (log) {
                        Log.w(TAG, "[MESSAGE] Incoming message decrypt process ended. Message timestamp: " + envelope.timestamp + ", server timestamp: " + envelope.serverTimestamp + ", message type: " + envelope.type + ", message source: " + envelope.source)
                    }
                } catch (e: InvalidVersionException) {
                    Log.w(TAG, e)
                    handleInvalidVersionMessage(envelope, smsMessageId)
                    i.setBadEncrypted(true)
                } catch (e: InvalidMessageException) {
                    Log.w(TAG, e)
                    handleCorruptMessage(envelope, smsMessageId)
                    i.setBadEncrypted(true)
                } catch (ex: InvalidKeyIdException) {
                    Log.w(TAG, ex)
                    handleCorruptMessage(envelope, smsMessageId)
                    i.setBadEncrypted(true)
                } catch (e: InvalidKeyException) {
                    Log.w(TAG, e)
                    handleCorruptMessage(envelope, smsMessageId)
                    i.setBadEncrypted(true)
                } catch (ex: NoSessionException) {
                    Log.w(TAG, ex)
                    handleNoSessionMessage(envelope, smsMessageId)
                    i.setBadEncrypted(true)
                } catch (ex: LegacyMessageException) {
                    Log.w(TAG, ex)
                    handleLegacyMessage(envelope, smsMessageId)
                } catch (ex: DuplicateMessageException) {
                    Log.w(TAG, ex)
                    handleDuplicateMessage(envelope, smsMessageId)
                    i.setDuplicateMessage(true)
                } catch (ex: UntrustedIdentityException) {
                    Log.w(TAG, ex)
                    handleUntrustedIdentityMessage(envelope, smsMessageId)
                }
            } else {
                if (log) {
                    Log.w(TAG, "[MESSAGE] Incoming message decrypt process ended. Message timestamp: " + envelope.timestamp + ", server timestamp: " + envelope.serverTimestamp + ", message type: " + envelope.type + ", message source: " + envelope.source)
                }

            }
        }

        // One timing line per batch, covering the type switch and the session decrypts together.
        Log.w(TAG," messageSize : ${list.size} decryptsTime : ${(System.currentTimeMillis() - start)}")

        return list
    }


    /**
     * Unwraps a scheduled message in layers. The envelope body is JSON for
     * ScheduledMessageCipherDTO, whose message field SymmetricCipher decrypts into JSON for
     * ScheduledMessageOperationDTO. The sender's identity key then checks the signature on content
     * or contentForSync, and the chat-type path decrypts it. The decrypted bytes replace the
     * encrypted ones in the returned DTO. Every failure is thrown, and both callers catch it.
     */
    @Throws(Exception::class)
    fun decryptScheduledMessage(
        envelope: SignalServiceEnvelope,
        context: Context
    ): ScheduledMessageOperationDTO {

        val scheduledMessageCipherDTO: ScheduledMessageCipherDTO =
            JsonUtil.fromJson(String(envelope.content),
                ScheduledMessageCipherDTO::class.java)

        var messageOperationDTO: ScheduledMessageOperationDTO? = null

        val decryptedContent = SymmetricCipher()
            .decryptData(scheduledMessageCipherDTO.message, null,
                null, 1)


        messageOperationDTO = JsonUtils.fromJson(decryptedContent, ScheduledMessageOperationDTO::class.java)

        // When no identity is stored for the sender, a profile fetch is started here, in line, and
        // then the identity is read again. If none is stored by that point, the method throws, so
        // no signature check ever runs without a key.
        if (!DatabaseFactory.getIdentityDatabase(context).getIdentity(Address.fromExternal(context, envelope.source)).isPresent) {
            val recipient = Recipient.from(context, Address.fromSerialized(envelope.source), false)
            RetrieveProfileJob(recipient,true).handleProfileFetch(recipient,context,true, emptyList(),false)
        }

        val identityKey: IdentityDatabase.IdentityRecord? =
            DatabaseFactory.getIdentityDatabase(context).getIdentity(Address.fromExternal(context, envelope.source)).orNull()
        if (identityKey == null){
            throw IllegalStateException("Missing identity for scheduled message decrypt.")
        }
        // A null chat type stops the unwrap. Chat types other than 0, 1 and 2 match no branch, so
        // the DTO is returned with its fields as they arrived.
        val chatType = messageOperationDTO.chatType ?: throw Exception("Chat type is null.")

        val decryptedContentData = messageOperationDTO.content
        val contentForSync = messageOperationDTO.contentForSync


        // content takes precedence. contentForSync is decrypted only when content is null, and
        // when both are null the DTO comes back with nothing decrypted.
        when (decryptedContentData) {
            null -> {
               when(contentForSync){
                   null -> {
                       // Do nothing
                   }
                   else ->{
                       when (chatType) {
                           0 -> {
                               // A null from the individual path means that method has already
                               // captured its own failure. Here the null becomes an
                               // InvalidMessageException, so decrypts marks the message bad.
                               messageOperationDTO.contentForSync =
                                   decryptScheduledMessageForIndividual(
                                       contentForSync,
                                       context,
                                       messageOperationDTO.source,
                                       identityKey.identityKey.publicKey
                                   ) ?: throw InvalidMessageException("Scheduled message decrypt failed.")
                           }

                           1 -> {

                               // The layout is a 16-byte head, a body, and a 64-byte signature
                               // over the body alone. Example: 200 bytes split into 16, 120 and
                               // 64. The 120-byte middle is verified, and the head plus body, 136
                               // bytes, go to GroupManagerV2 without the signature.
                               val chunks = ByteUtil.split(contentForSync,16,contentForSync.size - 64 - 16,64)
                               if (!Curve.verifySignature(identityKey.identityKey.publicKey,chunks[1],chunks[2])) {
                                   throw InvalidMessageException("Invalid scheduled message signature.")
                               }
                               // verify signer signature

                               messageOperationDTO.setContentForSync( GroupManagerV2.processIncomingMessage(
                                   context,ByteUtil.combine(chunks[0],chunks[1]),
                                   envelope.groupId)
                               )
                           }

                           2 -> {
                               val jsonFormatBytes = contentForSync
                               // The layout is the body followed by a 64-byte signature over it.
                               // Example: 200 bytes become a 136-byte body and a 64-byte
                               // signature. Only the verified 136 bytes are passed to
                               // ChannelManager.
                               val chunks = ByteUtil.split(jsonFormatBytes,jsonFormatBytes.size- 64,64)
                               if (!Curve.verifySignature(identityKey.identityKey.publicKey,chunks[0],chunks[1])) {
                                   throw InvalidMessageException("Invalid scheduled message signature.")
                               }
                               // verify signer signature

                               messageOperationDTO.setContentForSync(ChannelManager.processIncomingMessage(
                                   context,chunks[0],
                                  envelope.groupId
                               )
                               )
                           }
                       }
                   }
               }
            }

            else ->{
                when (chatType) {
                    0 -> {
                        // Same individual decrypt as the contentForSync path, written back to
                        // content. A null result throws in the same way.
                        messageOperationDTO.content =
                            decryptScheduledMessageForIndividual(
                                decryptedContentData,
                                context,
                                messageOperationDTO.source,
                                identityKey.identityKey.publicKey
                            ) ?: throw InvalidMessageException("Scheduled message decrypt failed.")
                    }

                    1 -> {

                        // Same head, body and 64-byte signature layout as the contentForSync path
                        // above. Only the signed body is verified, and head plus body are
                        // decrypted.
                        var chunks = ByteUtil.split(decryptedContentData,16,decryptedContentData.size - 64 - 16,64)
                        if (!Curve.verifySignature(identityKey.identityKey.publicKey,chunks[1],chunks[2])) {
                            throw InvalidMessageException("Invalid scheduled message signature.")
                        }
                        // verify signer signature

                        messageOperationDTO.content = GroupManagerV2.processIncomingMessage(
                            context,ByteUtil.combine(chunks[0],chunks[1]),
                            envelope.groupId)
                    }

                    2 -> {
                        val jsonFormatBytes = decryptedContentData
                        // Same body-plus-signature layout as the chat type 2 sync path. The result
                        // replaces content.
                        val chunks = ByteUtil.split(jsonFormatBytes,jsonFormatBytes.size- 64,64)
                        if (!Curve.verifySignature(identityKey.identityKey.publicKey,chunks[0],chunks[1])) {
                            throw InvalidMessageException("Invalid scheduled message signature.")
                        }
                        // verify signer signature

                        messageOperationDTO.content = ChannelManager.processIncomingMessage(
                            context,chunks[0],
                            envelope.groupId
                        )
                    }
                }
            }
        }


        return messageOperationDTO
    }

    /**
     * The last 148 bytes are split off, and the rest is a body followed by a 64-byte signature.
     * Example: 300 bytes give a 152-byte signed part and a 148-byte tail, then an 88-byte body.
     * The whole signed part goes to verifySignature, and the 88-byte body and the tail go to the
     * decrypt. Any exception, including the split on input under 148 bytes, is captured and gives
     * null.
     */
    fun decryptScheduledMessageForIndividual(decryptedContent: ByteArray, context: Context, source: String?, key: ECPublicKey): ByteArray? {
        try {
            if (source.isNullOrEmpty()) {
                Log.w(TAG, "Missing source for scheduled individual message decrypt; skipping.")
                return null
            }

            var signedGroupPins = ByteUtil.split(decryptedContent,decryptedContent.size - 148,148)
            var signedGroupMap = ByteUtil.split(signedGroupPins[0],signedGroupPins[0].size - 64,64)
            // verify signer signature

            ScheduledIndividualEncryption().verifySignature(
                signedGroupPins[0],
                ScheduledMessageChatTypes.INDIVIDUAL,
                key
            )

            return ScheduledIndividualEncryption().decryptContentWithGroupKey(
                context,
                signedGroupMap[0],
                signedGroupPins[1],
                source
            )
        } catch (e: Exception) {
            ExceptionHandlerUtil.captureException(e)
        }
        return null
    }

    /**
     * Thin wrappers, one per call DTO type, over the SignalServiceCallMessage factories. The type
     * 27 branch of deserializeMessages calls them.
     */
    fun createCallMessage(createMessageDTO: CreateMessageDTO): SignalServiceCallMessage {


        return SignalServiceCallMessage.forCreateMessage(createMessageDTO)
    }

    fun createCallAcceptedMessage(acceptedMessageDTO: AcceptedMessageDTO): SignalServiceCallMessage {

        return SignalServiceCallMessage.forAcceptedMessage(acceptedMessageDTO)
    }

    fun createCallBusyMessage(busyMessageDTO: BusyMessageDTO): SignalServiceCallMessage {
        return SignalServiceCallMessage.forBusyMessage(busyMessageDTO)
    }

    fun createCallFinishedMessage(callFinishedMessageDTO: CallFinishedMessageDTO): SignalServiceCallMessage {
        return SignalServiceCallMessage.forFinishedMessage(callFinishedMessageDTO)
    }

    fun createCallSyncFinishedMessage(callFinishedMessageDTO: SyncCallFinishedMessageDTO): SignalServiceCallMessage {
        return SignalServiceCallMessage.forSyncFinishedMessage(callFinishedMessageDTO)
    }



    /**
     * Second pass: turns each message's decrypted bytes into a SignalServiceContent through
     * setContent. One session cipher, built from the local number and the protocol store, serves
     * the whole batch. Each type branch catches and logs its own failures and leaves content
     * unset, so one bad message does not stop the batch. A null plaintext is only logged.
     */
    fun deserializeMessages(
        incomingMessages: List<IncomingSignalServiceMessage>,
        smsMessageId: Optional<Long>
    ) {
        var axolotlStore: SignalProtocolStoreImpl = SignalProtocolStoreImpl(context)
        var localNumber: String? = TextSecurePreferences.getLocalNumber(context)
        var localAddress: SignalServiceAddress = SignalServiceAddress(localNumber)
        var cipher = SignalServiceCipher(localAddress, axolotlStore)

        for (i in incomingMessages){
            val envelope = i.envelope
            var plaintext = i.decrypted

            when (envelope.type) {
                //unencrypted metadata
                18, 22, 24, 32 -> {
                    try {
                        if (plaintext == null) {
                            Log.w(TAG, "Missing decrypted content for group message.")
                        } else {
                            i.setContent(cipher.decrypt(context, envelope, plaintext))
                        }
                    } catch (e: java.lang.Exception) {
                        Log.e(TAG, e)
                        ExceptionHandlerUtil.captureException(e)
                    }
                }

                //unencrypted metadata
                19, 23, 25, 33 -> {
                    // Update bytes are not parsed here. They are Base64-encoded into the body of a
                    // data message built with the flag pair (true, false).
                    try {
                        if (plaintext == null) {
                            Log.w(TAG, "Missing decrypted content for group update.")
                        } else {

                            (i.setContent(
                                SignalServiceContent(
                                    SignalServiceDataMessage(
                                        envelope.timestamp,
                                        Base64.encodeBytes(plaintext),
                                        true, false, null
                                    )
                                )
                            ))

                        }
                    } catch (e: java.lang.Exception) {
                        Log.e(TAG, e)
                        ExceptionHandlerUtil.captureException(e)
                    }
                }

                27 -> {
                    try {
                        // The call message type is read from the envelope's own content, parsed as
                        // CallCipherDTO, while the DTO body comes from the decrypted plaintext.
                        // CREATE and INVITE both build a create message. A null or unlisted type
                        // leaves content unset.
                        val callCipherDTO: CallCipherDTO = JsonUtils.fromJson(
                            envelope.content,
                            CallCipherDTO::class.java
                        )

                        val callMessageType: Int? = callCipherDTO.messageType

                        if (callMessageType != null) {
                            if (plaintext == null) {
                                Log.w(TAG, "Missing decrypted content for call message.")
                            } else if (callMessageType == CallMessageType.CREATE_MESSAGE.messageType || callMessageType == CallMessageType.INVITE_MESSAGE.messageType) {
                                val createMessageDTO: CreateMessageDTO =
                                    JsonUtils.fromJson(plaintext, CreateMessageDTO::class.java)
                                i.setContent(
                                    SignalServiceContent(
                                        createCallMessage(
                                            createMessageDTO
                                        )
                                    )
                                )
                            } else if (callMessageType == CallMessageType.ACCEPTED_MESSAGE.messageType) {
                                val acceptedMessageDTO: AcceptedMessageDTO =
                                    JsonUtils.fromJson(plaintext, AcceptedMessageDTO::class.java)
                                i.setContent(
                                    SignalServiceContent(
                                        createCallAcceptedMessage(
                                            acceptedMessageDTO
                                        )
                                    )
                                )
                            } else if (callMessageType == CallMessageType.BUSY_MESSAGE.messageType) {
                                val acceptedMessageDTO: BusyMessageDTO =
                                    JsonUtils.fromJson(plaintext, BusyMessageDTO::class.java)
                                i.setContent(
                                    SignalServiceContent(
                                        createCallBusyMessage(
                                            acceptedMessageDTO
                                        )
                                    )
                                )
                            } else if (callMessageType == CallMessageType.CALL_FINISHED_MESSAGE.messageType) {
                                val callFinishedDTO: CallFinishedMessageDTO =
                                    JsonUtils.fromJson(plaintext, CallFinishedMessageDTO::class.java)
                                i.setContent(
                                    SignalServiceContent(
                                        createCallFinishedMessage(
                                            callFinishedDTO
                                        )
                                    )
                                )
                            } else if (callMessageType == CallMessageType.SYNC_CALL_FINISHED_MESSAGE.messageType) {
                                val syncCallFinishedMessageDTO: SyncCallFinishedMessageDTO =
                                    JsonUtils.fromJson(plaintext, SyncCallFinishedMessageDTO::class.java)
                                i.setContent(
                                    SignalServiceContent(
                                        createCallSyncFinishedMessage(
                                            syncCallFinishedMessageDTO
                                        )
                                    )
                                )
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        Log.w(TAG, e)
                        ExceptionHandlerUtil.captureException(e)
                    }
                }

                //encrypted metadata
                34 -> {
                    try {
                        if (plaintext == null) {
                            Log.w(TAG, "Missing decrypted content for scheduled message.")
                        } else {

                            // Content comes from the decrypted bytes. decryptScheduledMessage then
                            // runs a second time on the raw envelope to get scheduledAt and the
                            // uuid, so its identity lookup and signature checks run again. The
                            // stored scheduled row is deleted on the bounded executor, off this
                            // thread, and a failed delete is only logged.
                            i.setContent(cipher.decrypt(context, envelope, plaintext))
                            val scheduledMessage = this.decryptScheduledMessage(envelope,context)

                            if (scheduledMessage.scheduledAt != null) i.setScheduledAt(scheduledMessage.scheduledAt)

                            SignalExecutors.BOUNDED.execute {
                                try {
                                    DatabaseFactory.getScheduledTable(context).deleteScheduledMessage(scheduledMessage.uuid)
                                } catch (e: java.lang.Exception) {
                                    Log.e(TAG, "Scheduled message can\'t delete \n error: $e")
                                }
                            }

                        }
                    } catch (e: java.lang.Exception) {
                        Log.e(TAG, e)
                        ExceptionHandlerUtil.captureException(e)
                    }
                }

                //unencrypted metadata
                36, 37, 38 -> {
                    // PTT bytes are Base64-wrapped like update messages, but with the flag pair
                    // (false, true).
                    try {
                        if (plaintext == null) {
                            Log.w(TAG, "Missing decrypted content for ptt message.")
                        } else {
                            i.setContent(
                                SignalServiceContent(
                                    SignalServiceDataMessage(
                                        envelope.timestamp,
                                        Base64.encodeBytes(plaintext),
                                        false, true, null
                                    )
                                )
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        Log.e(TAG, e)
                        ExceptionHandlerUtil.captureException(e)
                    }
                }

                //unencrypted metadata
                39 -> {
                    // Pin bytes are Base64-wrapped into the body and also parsed as PinMessageDTO
                    // JSON. If that parse throws, the catch leaves content unset.
                    try {
                        if (plaintext == null) {
                            Log.w(TAG, "Missing decrypted content for pin message.")
                        } else {
                            i.setContent(
                                SignalServiceContent(
                                    SignalServiceDataMessage(
                                        envelope.timestamp,
                                        Base64.encodeBytes(plaintext),
                                        false, false, JsonUtils.fromJson(plaintext, PinMessageDTO::class.java)
                                    )
                                )
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        Log.e(TAG, e)
                        ExceptionHandlerUtil.captureException(e)
                    }
                }
            }

            //encrypted metadata

            if (envelope.isEncrypted) {
                // A missing or empty plaintext is skipped. A parse failure here records a corrupt
                // placeholder but does not set the bad-encrypted flag, so the message still
                // reaches the processing list with whatever content the type branch set.
                if (plaintext != null && plaintext.isNotEmpty()) {
                    try {
                        val lcipher: SignalServiceCipher = cipher
                        i.setContent(lcipher.decrypt(context, envelope, plaintext))
                    } catch (e: InvalidMessageException) {
                        Log.w(TAG, e)
                        handleCorruptMessage(envelope, smsMessageId)
                    }
                }
            }

        }
    }



    /**
     * Live-location envelopes get no row. With an sms id, the existing row is marked. Otherwise a
     * placeholder is inserted and marked, and its thread notification is refreshed. If the insert
     * returns nothing, nothing is marked. The next three handlers follow this pattern and differ
     * only in the mark.
     */
    fun handleInvalidVersionMessage(envelope: SignalServiceEnvelope, smsMessageId: Optional<Long>) {
        if (!envelope.isLiveLocationMessage) {
            val database = DatabaseFactory.getSmsDatabase(context)

            if (smsMessageId.isPresent) {
                database.markAsInvalidVersionKeyExchange(smsMessageId.get())
            } else {
                val insertResult = insertPlaceholder(envelope)

                if (insertResult.isPresent) {
                    database.markAsInvalidVersionKeyExchange(insertResult.get().messageId)
                    MessageNotifier.updateNotification(context, insertResult.get().threadId)
                }
            }
        }
    }

    /**
     * Marks the row as decrypt failed. decrypts uses this for message, key-id and key failures,
     * and deserializeMessages uses it for an InvalidMessageException.
     */
    fun handleCorruptMessage(envelope: SignalServiceEnvelope, smsMessageId: Optional<Long>) {
        if (!envelope.isLiveLocationMessage) {
            val database = DatabaseFactory.getSmsDatabase(context)

            if (smsMessageId.isPresent) {
                database.markAsDecryptFailed(smsMessageId.get())
            } else {
                val insertResult = insertPlaceholder(envelope)

                if (insertResult.isPresent) {
                    database.markAsDecryptFailed(insertResult.get().messageId)
                    MessageNotifier.updateNotification(context, insertResult.get().threadId)
                }
            }
        }
    }

    /**
     * Marks the row as having no session. The message has already been flagged bad by decrypts.
     */
    fun handleNoSessionMessage(envelope: SignalServiceEnvelope, smsMessageId: Optional<Long>) {
        if (!envelope.isLiveLocationMessage) {
            val database = DatabaseFactory.getSmsDatabase(context)

            if (smsMessageId.isPresent) {
                database.markAsNoSession(smsMessageId.get())
            } else {
                val insertResult = insertPlaceholder(envelope)

                if (insertResult.isPresent) {
                    database.markAsNoSession(insertResult.get().messageId)
                    MessageNotifier.updateNotification(context, insertResult.get().threadId)
                }
            }
        }
    }

    /**
     * Marks the row as a legacy version. The message is not flagged bad, so it still goes on to
     * processing.
     */
    fun handleLegacyMessage(envelope: SignalServiceEnvelope, smsMessageId: Optional<Long>) {
        if (!envelope.isLiveLocationMessage) {
            val database = DatabaseFactory.getSmsDatabase(context)

            if (smsMessageId.isPresent) {
                database.markAsLegacyVersion(smsMessageId.get())
            } else {
                val insertResult = insertPlaceholder(envelope)

                if (insertResult.isPresent) {
                    database.markAsLegacyVersion(insertResult.get().messageId)
                    MessageNotifier.updateNotification(context, insertResult.get().threadId)
                }
            }
        }
    }

    /**
     * Stores the raw ciphertext, Base64-encoded, as a prekey bundle message and records the
     * identity key that the message carries as mismatched for the sender. Live-location envelopes
     * are skipped, and only the two parse exceptions listed below are caught.
     */
    fun handleUntrustedIdentityMessage(envelope: SignalServiceEnvelope, smsMessageId: Optional<Long>) {
        if (!envelope.isLiveLocationMessage) {
            try {
                val database = DatabaseFactory.getSmsDatabase(context)
                val sourceAddress = Address.fromExternal(context, envelope.source)
                val ciphertext = if (envelope.hasLegacyMessage()) envelope.legacyMessage else envelope.content
                // This parse fails if the ciphertext is not a prekey message. That failure is
                // logged and no row is stored.
                val message = PreKeySignalMessage(ciphertext)
                val identityKey = message.identityKey
                val serializedCiphertext = Base64.encodeBytes(ciphertext)
                val incomingMessage = IncomingTextMessage(sourceAddress, envelope.sourceDevice, envelope.timestamp, serializedCiphertext, Optional.absent(), 0, "", envelope.serverTimestamp, false, false)

                // For an existing row, the body is replaced with the ciphertext before it is
                // marked. Otherwise a new row is built from incomingMessage with the same Base64
                // body and the envelope's legacy flag.
                if (smsMessageId.isPresent) {
                    database.updateMessageBody(smsMessageId.get(), serializedCiphertext)
                    database.markAsPreKeyBundle(smsMessageId.get())
                    database.setMismatchedIdentity(smsMessageId.get(), sourceAddress, identityKey)
                } else {
                    val insertResult = database.insertMessageInbox(IncomingPreKeyBundleMessage(incomingMessage, serializedCiphertext, envelope.hasLegacyMessage()))

                    if (insertResult.isPresent) {
                        database.setMismatchedIdentity(insertResult.get().messageId, sourceAddress, identityKey)
                        MessageNotifier.updateNotification(context, insertResult.get().threadId)
                    }
                }
            } catch (e: InvalidMessageException) {
                Log.w(TAG, e)
            } catch (e: InvalidVersionException) {
                Log.w(TAG, e)
            }
        }
    }


    /**
     * Inserts an empty-bodied encrypted inbox row for the sender and device, at the envelope's
     * timestamps. A group id becomes a SignalServiceGroup through its extended and then decoded
     * form, using the channel flag. If decoding throws IOException, the row is inserted without a
     * group.
     */
    fun insertPlaceholder(envelope: SignalServiceEnvelope): Optional<MessagingDatabase.InsertResult> {
        Log.w(TAG, "handleBadEncryptedMessage")

        val database = DatabaseFactory.getSmsDatabase(context)
        var group: Optional<SignalServiceGroup?> = Optional.absent()
        if (!TextUtils.isEmpty(envelope.groupId)) {
            try {
                group = Optional.of(
                    SignalServiceGroup(
                        GroupUtil.getDecodedId(
                            GroupUtil.getExtendedId(
                                envelope.groupId, envelope.isChannelTypes
                            )
                        ), envelope.isChannelTypes
                    )
                )
            } catch (e: IOException) {
                Log.w(TAG, e)
            }
        }
        val textMessage = IncomingTextMessage(
            Address.fromExternal(
                context, envelope.source
            ),
            envelope.sourceDevice, envelope.timestamp, "", group, 0, "",
            envelope.serverTimestamp, false, false
        )
        val incomingEncryptedMessage = IncomingEncryptedMessage(textMessage, "")


        return database.insertMessageInbox(
            null,
            incomingEncryptedMessage,
            true
        )
    }


    fun handleDuplicateMessage(envelope: SignalServiceEnvelope, smsMessageId: Optional<Long>) {

    }
}
