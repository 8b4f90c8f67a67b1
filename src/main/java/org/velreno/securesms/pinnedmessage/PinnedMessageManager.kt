/*
 * Keeps the pinned-message state of conversations in step between the local SMS and MMS databases
 * and the server. Outgoing pins and unpins go out either as group update messages or, for
 * one-to-one chats, as an encrypted JSON PinMessageDTO, and then the local pin flags are set.
 * Incoming updates go through the handle methods, and server fetches go through the fetch methods,
 * which set the same flags. Pinning first clears every other pinned message in the thread, while
 * fetchGroupPinnedInfo mirrors a whole list of timestamps. The pin, unpin, handle and fetch
 * methods return at once when the pinned-message preference is off, and after a successful run
 * they call PinnedMessageCallback.notifyPinnedMessageChanged.
 */
package org.velreno.securesms.pinnedmessage

import android.content.Context
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.velreno.securesms.conversation.PinnedMessageCallback
import org.velreno.securesms.conversation.PinnedMessageUiModel
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.util.ByteUtil
import org.whispersystems.signalservice.api.messages.SignalServiceContent
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.internal.push.PinMessageActionTypes
import org.whispersystems.signalservice.internal.push.PinMessageCipherDTO
import org.whispersystems.signalservice.internal.push.PinMessageDTO
import org.whispersystems.signalservice.internal.util.Base64

/**
 * The only state is the two locks below. The pin, unpin and fetch methods launch their work on
 * Dispatchers.IO in a new CoroutineScope that is not kept, so callers get no completion signal and
 * never see the exceptions. The handle methods run on the caller's thread under a lock.
 */
class PinnedMessageManager {
    companion object {
        private const val TAG = "PinnedMessageManager"
    }

    /**
     * This fair lock serialises handleIndividualPinnedMessage calls, so threads that are waiting
     * enter in the order they arrived.
     */
    val globalPinLock: ReentrantLock = ReentrantLock(true)

    /**
     * This separate fair lock is for handleGroupPinnedMessage, so group updates and one-to-one
     * updates do not wait on each other.
     */
    val globalGroupPinLock: ReentrantLock = ReentrantLock(true)

    fun pinMessage(
        isGroup: Boolean,
        isRestrictedGroup: Boolean,
        threadId: Long,
        messageTimestamp: Long,
        destination: String,
        isMms: Boolean,
        context: Context
    ) {
        // This is the feature switch: with pins disabled, nothing is sent or stored.
        if (!TextSecurePreferences.isPinnedMessageEnabled(context)) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // This takes a snapshot of the thread's pins before sending, and it is used
                // afterwards to unpin the others. Example: with pins at 100 and 200, pinning 300
                // keeps 100 and 200 in the filter, so both are unpinned and then 300 is marked
                // pinned.
                var pinnedMessages = getPinnedMessages(threadId, context)

                if (isGroup) {
                    Log.i(
                        TAG,
                        "pinMessage -- Handle group pin message. Timestamp: $messageTimestamp"
                    )

                    // A group pin is sent as a CREATE_PIN group update that carries the timestamp.
                    // If the returned threadId is -1, the job ends before any local change, so
                    // nothing is marked pinned and no notification fires.
                    if ((GroupManagerV2.processOutgoingUpdateMessageBase(
                            context,
                            destination,
                            null,
                            GroupActionTypes.CREATE_PIN,
                            isRestrictedGroup,
                            null,
                            listOf(messageTimestamp)
                        )).threadId != -1L
                    ) {
                    } else {
                        return@launch
                    }

                } else {
                    Log.i(
                        TAG,
                        "pinMessage -- Handle individual pin message. Timestamp: $messageTimestamp"
                    )
                    // A one-to-one pin is a PinMessageDTO holding the CREATE ordinal, the send
                    // time, the local number as source, the peer as destination and the pinned
                    // timestamp. It is serialised to JSON, encrypted and wrapped in
                    // PinMessageCipherDTO before sending.
                    val messageId = PinMessageDTO(
                        PinMessageActionTypes.CREATE.ordinal,
                        System.currentTimeMillis(),
                        TextSecurePreferences.getLocalNumber(context),
                        destination,
                        messageTimestamp,
                    )
                    val secureMessage = JsonUtils.toJson(messageId)
                    val encryptedContent = encryptContentWithSignalingKey(secureMessage)
                    val pinMessageCipherDTO = PinMessageCipherDTO(encryptedContent)
                    ApplicationDependencies.getSignalServiceAccountManager()
                        .sendPinnedMessageUpdate(pinMessageCipherDTO)
                }

                // This unpins every other pinned message. If the target is already pinned, it is
                // left alone.
                deletePinnedMessages(threadId, pinnedMessages.filter { it.messageTimeStamp != messageTimestamp }, context)

                // The table is chosen from the caller's isMms flag and is not looked up.
                if (isMms) {
                    DatabaseFactory.getMmsDatabase(context)
                        .updatePinMessageStatus(threadId, messageTimestamp, true)
                } else {
                    DatabaseFactory.getSmsDatabase(context)
                        .updatePinMessageStatus(threadId, messageTimestamp, true)
                }

                if(!isGroup) {
                    // Only one-to-one chats get a pin record, and it is always written to the SMS
                    // database with the local number as source and a final true. Updates received
                    // in handleIndividualPinnedMessage pass false instead.
                    DatabaseFactory.getSmsDatabase(context).insertPinMessage(threadId, true, TextSecurePreferences.getLocalNumber(context), true)
                }

                PinnedMessageCallback.notifyPinnedMessageChanged()
            } catch (e: Exception) {
                // Any failure, including one from the send, is captured and logged. Steps already
                // done before it are not rolled back.
                ExceptionHandlerUtil.captureException(e)
                Log.e(TAG, "pinMessage -- Timestamp: $messageTimestamp", e)
            }
        }
    }

    fun unPinMessage(
        isGroup: Boolean,
        isRestrictedGroup: Boolean,
        threadId: Long,
        messageTimestamp: Long,
        destination: String,
        isMms: Boolean,
        context: Context
    ) {
        if (!TextSecurePreferences.isPinnedMessageEnabled(context)) {
            return
        }

        // This follows pinMessage with DELETE_PIN or DELETE, but it touches only the target
        // message and writes no pin record.
        CoroutineScope(Dispatchers.IO).launch {
            try {
            if (isGroup) {
                Log.i(
                    TAG,
                    "unPinMessage -- Handle group unpin message. Timestamp: $messageTimestamp"
                )

                // If the group update returns threadId -1, the job ends without changing the local
                // flag.
                if ((GroupManagerV2.processOutgoingUpdateMessageBase(
                                context,
                                destination,
                                null,
                                GroupActionTypes.DELETE_PIN,
                                isRestrictedGroup,
                                null,
                                listOf(messageTimestamp)
                            )).threadId != -1L) {
                } else { return@launch }

            } else {
                Log.i(
                    TAG,
                    "unPinMessage -- Handle individual unpin message. Timestamp: $messageTimestamp"
                )
                // The one-to-one unpin DTO has the same layout as in pinMessage, carrying the
                // DELETE ordinal instead.
                val messageId = PinMessageDTO(
                    PinMessageActionTypes.DELETE.ordinal,
                    System.currentTimeMillis(),
                    TextSecurePreferences.getLocalNumber(context),
                    destination,
                    messageTimestamp,
                )
                val secureMessage = JsonUtils.toJson(messageId)
                val encryptedContent = encryptContentWithSignalingKey(secureMessage)
                val pinMessageCipherDTO = PinMessageCipherDTO(encryptedContent)
                ApplicationDependencies.getSignalServiceAccountManager().sendPinnedMessageUpdate(pinMessageCipherDTO)
            }

            if (isMms) {
                DatabaseFactory.getMmsDatabase(context).updatePinMessageStatus(threadId, messageTimestamp, false)
            } else {
                DatabaseFactory.getSmsDatabase(context).updatePinMessageStatus(threadId, messageTimestamp, false)
            }
            PinnedMessageCallback.notifyPinnedMessageChanged()
            } catch (e: Exception) {
                ExceptionHandlerUtil.captureException(e)
                Log.e(TAG, "unPinMessage -- Timestamp: $messageTimestamp", e)
            }
        }
    }

    /**
     * Applies an incoming one-to-one pin update on the caller's thread while holding
     * globalPinLock. An actionType of 0 counts as a pin, and any other value counts as an unpin.
     * The message is looked up by timestamp, in SMS first and then MMS. If neither table holds it,
     * a server fetch for the thread is started, with the sender as destination.
     */
    fun handleIndividualPinnedMessage(
        threadId: Long,
        pinMessageDTO: PinMessageDTO,
        context: Context
    ) {
        if (!TextSecurePreferences.isPinnedMessageEnabled(context)) {
            return
        }
        globalPinLock.withLock {
            try {
                val isExistSms = DatabaseFactory.getSmsDatabase(context)
                    .isMessageExists(pinMessageDTO.messageTimestamp)
                val isExistMms = DatabaseFactory.getMmsDatabase(context)
                    .isMessageExists(pinMessageDTO.messageTimestamp)

                // For a pin, every other pinned message in the thread is cleared first, as in
                // pinMessage.
                if (pinMessageDTO.actionType == 0) {
                    val pinnedMessages = getPinnedMessages(threadId, context)
                    deletePinnedMessages(
                        threadId,
                        pinnedMessages.filter { it.messageTimeStamp != pinMessageDTO.messageTimestamp },
                        context
                    )
                }
                if (isExistSms) {
                    DatabaseFactory.getSmsDatabase(context).updatePinMessageStatus(
                        threadId,
                        pinMessageDTO.messageTimestamp,
                        pinMessageDTO.actionType == 0
                    )
                    // In both branches the pin record goes to the SMS database, with the sender as
                    // source and a final false.
                    DatabaseFactory.getSmsDatabase(context).insertPinMessage(
                        threadId,
                        pinMessageDTO.actionType == 0,
                        pinMessageDTO.source,
                        false
                    )
                } else if (isExistMms) {
                    DatabaseFactory.getMmsDatabase(context).updatePinMessageStatus(
                        threadId,
                        pinMessageDTO.messageTimestamp,
                        pinMessageDTO.actionType == 0
                    )
                    DatabaseFactory.getSmsDatabase(context).insertPinMessage(
                        threadId,
                        pinMessageDTO.actionType == 0,
                        pinMessageDTO.source,
                        false
                    )
                } else {
                    Log.i(
                        TAG,
                        "handleIndividualPinnedMessage -- Pinned message not found. Timestamp: ${pinMessageDTO.messageTimestamp}"
                    )
                    // The fetch is launched asynchronously, so the notification below can fire
                    // before the fetch finishes.
                    fetchConversationPinnedInfo(threadId, pinMessageDTO.source.toString(), context)
                }

                PinnedMessageCallback.notifyPinnedMessageChanged()
            } catch (e: Exception) {
                ExceptionHandlerUtil.captureException(e)
                Log.e(
                    TAG,
                    "handleIndividualPinnedMessage -- Timestamp: ${pinMessageDTO.messageTimestamp}",
                    e
                )
            }
        }
    }

    /**
     * Applies a group pin update for several timestamps while holding globalGroupPinLock, in list
     * order. For a pin, each step unpins every other pinned message. Example: pinning [100, 200]
     * with both present locally leaves only 200 pinned, because the step for 200 finds 100 pinned
     * and clears it.
     */
    fun handleGroupPinnedMessage(
        threadId: Long,
        timestamps: List<Long>,
        isPin: Boolean,
        groupId: String,
        isRestrictedGroup: Boolean,
        context: Context
    ) {
        if (!TextSecurePreferences.isPinnedMessageEnabled(context)) {
            return
        }
        globalGroupPinLock.withLock {
            try {
                for (timestamp in timestamps) {
                    val isExistSms = DatabaseFactory.getSmsDatabase(context)
                        .isMessageExists(timestamp)
                    val isExistMms = DatabaseFactory.getMmsDatabase(context)
                        .isMessageExists(timestamp)


                    if (isPin) {
                        var pinnedMessages = getPinnedMessages(threadId, context)

                        deletePinnedMessages(threadId, pinnedMessages.filter { it.messageTimeStamp != timestamp }, context)
                    }

                    // SMS is checked before MMS. A timestamp found in neither table is only logged
                    // and stays unchanged.
                    if (isExistSms) {
                        DatabaseFactory.getSmsDatabase(context)
                            .updatePinMessageStatus(threadId, timestamp, isPin)
                    } else if (isExistMms) {
                        DatabaseFactory.getMmsDatabase(context)
                            .updatePinMessageStatus(threadId, timestamp, isPin)
                    } else {
                        Log.e(
                            TAG,
                            "handleGroupPinnedMessage -- Unpinned message not found locally. Timestamp: $timestamp")
                    }
                }
                PinnedMessageCallback.notifyPinnedMessageChanged()
            } catch (e: Exception) {
                ExceptionHandlerUtil.captureException(e)
                Log.e(TAG, "handleGroupPinnedMessage -- Timestamp: $timestamps", e)
            }
        }
    }

    /**
     * Pulls one-to-one pin updates newer than the thread's last sync timestamp from the server,
     * decrypts each one, and replays it through handleIndividualPinnedMessage on this coroutine's
     * thread.
     */
    fun fetchConversationPinnedInfo(
        threadId: Long,
        destination: String,
        context: Context
    ) {
        if (!TextSecurePreferences.isPinnedMessageEnabled(context)) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // This list is fetched once per call, and the inner loop below makes one attempt
                // per entry of it.
                val signalingKeyList =
                    ApplicationDependencies.getSignalServiceAccountManager().fetchPinnedMessageKey()
                val lastSyncTimestamp =
                    DatabaseFactory.getThreadDatabase(context).getLastPinnedSyncTimestamp(threadId)
                val response = ApplicationDependencies.getSignalServiceAccountManager()
                    .fetchConversationPinnedInfo(destination, lastSyncTimestamp)
                // The next fetch asks only for newer entries, so one for a message missing here is
                // not fetched again.
                response.maxOfOrNull { it.timestamp }?.let {
                    DatabaseFactory.getThreadDatabase(context).setLastPinnedSyncTimestamp(threadId, it)
                }
                for (pin in response) {
                    // The loop stops at the first attempt that completes without throwing. Each
                    // failed attempt is captured and logged before the next one. An entry that
                    // fails on every attempt is skipped, and the remaining entries are still
                    // processed.
                    for (key in signalingKeyList) {
                        try {
                            val secureMessage = pin.applicationData
                            val jsonSecureMessage = decryptContentWithSignalingKey(
                                CompatUtils().decodePinnedMessageKey(secureMessage)
                            )
                            val parsedMessage =
                                JsonUtils.fromJson(jsonSecureMessage, PinMessageDTO::class.java)
                            // Only the CREATE and DELETE ordinals are applied. Any other parsed
                            // action is dropped, but it still counts as success and ends the loop.
                            if(parsedMessage.actionType == PinMessageActionTypes.CREATE.ordinal) {
                                handleIndividualPinnedMessage(threadId, parsedMessage, context)
                            }
                            else if(parsedMessage.actionType == PinMessageActionTypes.DELETE.ordinal) {
                                handleIndividualPinnedMessage(threadId, parsedMessage, context)
                                // After the unpin, any row with that timestamp still reported as
                                // pinned is cleared again, in the table named by its own isMms
                                // flag.
                                deletePinnedMessages(threadId, getPinnedMessages(threadId, context).filter { it.messageTimeStamp == parsedMessage.messageTimestamp }, context)
                            }
                            break
                        } catch (e: Exception) {
                            ExceptionHandlerUtil.captureException(e)
                            Log.e(
                                TAG,
                                "fetchConversationPinnedInfo -- description: ${e.message}, localizedMessage: ${e.localizedMessage}, javaClass: ${e.javaClass}, cause: ${e.cause} trace: ${e.printStackTrace()}",
                                e
                            )
                        }
                    }
                }

                PinnedMessageCallback.notifyPinnedMessageChanged()
            } catch (e: Exception) {
                ExceptionHandlerUtil.captureException(e)
                Log.e(TAG, "fetchConversationPinnedInfo -- ThreadId: $threadId", e)
            }
        }
    }

    /**
     * Makes the local pins of a group thread match the given timestamps, without taking either
     * lock. Example: with local pins 100 and 200 and a list of [200, 300], 100 is unpinned, 200 is
     * left as it is, and 300 is pinned if it exists locally. An empty list unpins everything.
     */
    fun fetchGroupPinnedInfo(
        threadId: Long,
        groupId: String,
        timestamps: List<Long>,
        isRestrictedGroup: Boolean,
        context: Context,
    ) {
        if (!TextSecurePreferences.isPinnedMessageEnabled(context)) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                var pinnedMessages = getPinnedMessages(threadId, context)
                deletePinnedMessages(threadId, pinnedMessages.filter { !timestamps.contains(it.messageTimeStamp) }, context)

                for (timestamp in timestamps) {
                    // This uses the snapshot taken before the unpinning above, so timestamps that
                    // were already pinned are skipped.
                    if (!pinnedMessages.map { it.messageTimeStamp }.contains(timestamp)) {
                        val isExistSms =
                            DatabaseFactory.getSmsDatabase(context).isMessageExists(timestamp)
                        val isExistMms =
                            DatabaseFactory.getMmsDatabase(context).isMessageExists(timestamp)



                        // Unlike the other paths, this one checks MMS before SMS.
                        if (isExistMms) {
                            DatabaseFactory.getMmsDatabase(context)
                                .updatePinMessageStatus(threadId, timestamp, true)
                        } else if (isExistSms) {
                            DatabaseFactory.getSmsDatabase(context)
                                .updatePinMessageStatus(threadId, timestamp, true)
                        } else {
                            Log.i(
                                TAG,
                                "fetchGroupPinnedInfo -- Pinned message not found locally. Timestamp: $timestamp"
                            )
                        }
                    }
                }

                PinnedMessageCallback.notifyPinnedMessageChanged()
            } catch (e: Exception) {
                ExceptionHandlerUtil.captureException(e)
                Log.e(TAG, "fetchGroupPinnedInfo -- ThreadId: $threadId", e)
            }
        }
    }

    /**
     * Clears the pin flag of each given message in the table its own isMms names. An empty list
     * changes nothing.
     */
    private fun deletePinnedMessages(
        threadId: Long,
        messages: List<PinnedMessageUiModel>,
        context: Context
    ) {
        if (messages.isNotEmpty()) {
            for (message in messages) {
                if(message.isMms) {
                    DatabaseFactory.getMmsDatabase(context)
                        .updatePinMessageStatus(threadId, message.messageTimeStamp, false)
                } else {
                    DatabaseFactory.getSmsDatabase(context)
                        .updatePinMessageStatus(threadId, message.messageTimeStamp, false)
                }
            }

        }
    }

    /**
     * Merges the pins from both tables for the thread, newest first. Example: SMS [100] and MMS
     * [300, 200] give [300, 200, 100].
     */
    fun getPinnedMessages(threadId: Long, context: Context): List<PinnedMessageUiModel> {
        var entries: List<PinnedMessageUiModel>
        val smsDatabase =
            DatabaseFactory.getSmsDatabase(context).getPinnedMessages(threadId)
        val mmsDatabase =
            DatabaseFactory.getMmsDatabase(context).getPinnedMessages(threadId)

        entries = smsDatabase + mmsDatabase
        entries = entries.sortedByDescending { it.messageTimeStamp }
        return entries
    }

    /**
     * Returns the position of the message with this timestamp in the thread, as computed by the
     * combined MMS/SMS database.
     */
    fun getMessagePosition(context: Context, threadId: Long, timestamp: Long): Int {
        return DatabaseFactory.getMmsSmsDatabase(context)
            .getMessagePositionInConversation(threadId, timestamp);
    }

    /**
     * Encrypts with a new SymmetricCipher and returns its IV followed by the ciphertext, so the IV
     * sits at the front. Any exception is captured, and an empty array is returned instead of
     * being thrown.
     */
    private fun encryptContentWithSignalingKey(
        plaintext: String
    ): ByteArray {
        try {
            val cipher = SymmetricCipher()
            val ciphertext = cipher.encryptedData(plaintext.toByteArray(), 1)
            val curiv = cipher.getIv()
            return ByteUtil.combine(curiv, ciphertext)
        } catch (e: Exception) {
            ExceptionHandlerUtil.captureException(e)
            return ByteArray(0);
        }
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * The input must be the JSON bytes of a PinMessageCipherDTO. The bytes are base64-encoded into
     * the body of a SignalServiceDataMessage, read back through SignalServiceContent, and decoded,
     * so the JSON parsed is the original input. The decrypted payload is parsed as PinMessageDTO
     * and serialised again, so the returned JSON bytes hold only that class's fields. Unlike the
     * encrypt side, failures are thrown to the caller.
     */
    fun decryptContentWithSignalingKey(
        cipherContent: ByteArray,
    ): ByteArray {

        val message = SignalServiceDataMessage(-1, Base64.encodeBytes(cipherContent),
            false, true, null)
        val content = SignalServiceContent(message)
        val inputMessageOptional = content.getDataMessage()
        // If the data message or its body is absent, get() throws, and the exception goes to the
        // caller.
        val inputMessage = inputMessageOptional.get() as SignalServiceDataMessage
        val encryptedDataBase64 = inputMessage.getBody().get() as String
        val pinMessageCipherDTO = org.velreno.securesms.util.JsonUtils.fromJson(
            Base64.decode(encryptedDataBase64), PinMessageCipherDTO::class.java)
        val decryptedData = SymmetricCipher().decryptData(pinMessageCipherDTO.content, null, null, 1)
        val pinMessageDTO = org.velreno.securesms.util.JsonUtils.fromJson(
            decryptedData, PinMessageDTO::class.java)
        // Parsing and then serialising again means that JSON keys not mapped by PinMessageDTO are
        // not passed on to the caller.
        val slimMessageJsonString = org.velreno.securesms.util.JsonUtils.toJson(pinMessageDTO)
        return slimMessageJsonString.toByteArray();
    }
}
