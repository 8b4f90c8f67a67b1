/*
 * Turns poll operations into stored messages and poll rows: it creates a poll message, merges vote
 * details into the stored options, and deletes a poll together with its message. For non-channel
 * groups, text fields arrive as Base64 data encrypted with the group key. getDecryptedQuestion
 * decodes them, and decryptFieldOrNull and getDecryptedOptions rely on it. Creation writes the
 * message row and the poll row inside one transaction from beginTransaction, committed through
 * endTransaction. Options are stored as PollOptionsMap JSON; createPollMessage writes that JSON
 * and updatePollOptions later rewrites it. The three poll operations are @Synchronized on the
 * instance, so calls on one processor run one at a time.
 */
package org.velreno.securesms.poll

import android.content.Context
import java.io.IOException
import net.sqlcipher.database.SQLiteDatabase
import org.ApplicationContext
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.NoSuchMessageException
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupEncryption
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.IncomingMediaMessage
import org.velreno.securesms.mms.MmsException
import org.velreno.securesms.mms.OutgoingGroupMediaMessage
import org.velreno.securesms.notifications.MessageNotifier
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.DatabaseTransactionController
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.internal.push.PollOperationDTO
import org.whispersystems.signalservice.internal.push.PollOptionDetailDTO
import org.whispersystems.signalservice.internal.util.Base64

abstract class PollMessageProcessor {

    companion object {
        private const val TAG = "PollMessageProcessor"
    }

    /**
     * Decrypts the operation, rejects a repeated uuid, then inserts an inbox or outbox message and
     * writes the poll row against that message id. A decryption failure in the question or options
     * throws before any transaction is opened. Optional task fields only fall back to defaults.
     */
    @Synchronized
    fun createPollMessage(context: Context, pollOperationDTO: PollOperationDTO, sourceAddress: String) {
        val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
        val threadDatabase = DatabaseFactory.getThreadDatabase(context)
        val pollDatabase = DatabaseFactory.getPollDatabase(context)
        val uuid = pollOperationDTO.uuid
        val encryptedQuestion = pollOperationDTO.question
        val groupId = pollOperationDTO.groupId
        val isChannelMessage = pollOperationDTO.isChannel
        val question = getDecryptedQuestion(context, encryptedQuestion, groupId, isChannelMessage)
        val encryptedOptions = pollOperationDTO.options
        val options = getDecryptedOptions(context, encryptedOptions, groupId, isChannelMessage)
        val isMultiSelect = pollOperationDTO.isMultipleSelect
        val isTask = pollOperationDTO.isTask
        val encryptedAssignedAddresses = pollOperationDTO.assignedAddresses ?: emptyList()
        // Addresses that fail to decrypt are dropped one by one, so the list can be shorter than
        // the one received.
        val assignedAddresses = encryptedAssignedAddresses.mapNotNull { encryptedAddress ->
            decryptFieldOrNull(context, encryptedAddress, groupId, isChannelMessage)
        }
        val encryptedDueDate = pollOperationDTO.dueDate
        // A missing, undecryptable or non-numeric due date becomes 0L.
        val dueDate = decryptFieldOrNull(context, encryptedDueDate, groupId, isChannelMessage)?.toLongOrNull() ?: 0L
        val encryptedDescription = pollOperationDTO.description
        val description = decryptFieldOrNull(context, encryptedDescription, groupId, isChannelMessage) ?: ""
        val isVote = pollOperationDTO.isOnlyone
        val timestamp = pollOperationDTO.timestamp
        val serverTimestamp = DateUtils.getCalculatedServerTimestampWithServerDiff(context, timestamp)
        val name = GroupUtil.getExtendedId(groupId, isChannelMessage)
        val address = Address.fromExternal(context, name)
        val recipient = Recipient.from(context, address, false)
        val threadId = threadDatabase.getThreadIdFor(recipient)
        // The poll counts as sent by this device when no source is given or the source is the
        // local number; this picks outbox over inbox below.
        val isOwnMessage = sourceAddress.isEmpty() || sourceAddress == TextSecurePreferences.getLocalNumber(context)

        // check for duplicate messages
        val existingPoll = pollDatabase.getPoll(uuid)
        // A non-empty uuid on the looked-up poll means this create was already stored, so it stops
        // before anything is written.
        if (existingPoll.uuid.isNotEmpty()) {
            // duplicated message
            Log.i(TAG, "This create message is duplicated!")
            ExceptionHandlerUtil.captureExtraLog("This create message is duplicated!")
            return
        }

        val pollOptions = mutableListOf<PollOption>()

        // Each option's position becomes its id, for example ["Yes","No"] gives ("0","Yes") and
        // ("1","No"). updatePollOptions later parses these ids back to numbers.
        for (index in 0 until options.lastIndex + 1) {
            val optionValue = options[index]
            val pollOption = PollOption(index.toString(), optionValue)

            pollOptions.add(pollOption)
        }

        val optionsList = PollOptionsMap(pollOptions)
        // The 1000L makes the multiplication Long, for example 30 gives 30000, so large values
        // cannot overflow Int.
        val expiresIn = recipient.expireMessages * 1000L

        var transaction: SQLiteDatabase? = null
        var keepChanges = false

        try {
            transaction = beginTransaction(context)

            val messageId: Long

            if (!isOwnMessage) {
                val incoming = getIncomingMediaMessage(
                    context,
                    sourceAddress,
                    address,
                    expiresIn,
                    uuid,
                    timestamp,
                    serverTimestamp
                );
                val insertResult = mmsDatabase.insertSecureDecryptedMessageInbox(
                    transaction,
                    incoming,
                    threadId
                )

                // An empty insert result becomes -1, which skips the poll row and all
                // notifications below.
                messageId = if (insertResult.isPresent) insertResult.get().messageId else -1L
            } else {
                val outgoing = getOutgoingMediaMessage(
                    recipient,
                    expiresIn,
                    uuid,
                    timestamp
                )
                messageId = mmsDatabase.insertMessageOutbox(
                    transaction,
                    outgoing,
                    threadId,
                    null
                )
            }

            if (messageId != -1L) {
                val optionsJson = JsonUtils.toJson(optionsList)
                val idConvertedGroupId = GroupUtil.getExtendedId(groupId, pollOperationDTO.isChannel)
                pollDatabase.setPoll(
                    transaction,
                    messageId,
                    uuid,
                    idConvertedGroupId,
                    question,
                    optionsJson,
                    isMultiSelect,
                    timestamp,
                    0,
                    isTask,
                    assignedAddresses,
                    dueDate,
                    description,
                    isVote,
                )

                // Own polls are marked sent and, with a timer, start expiring now. Incoming polls
                // instead update the thread and its notification.
                if (isOwnMessage) {
                    mmsDatabase.markAsSent(messageId, true)
                    if (expiresIn > 0) {
                        mmsDatabase.markExpireStarted(messageId)
                        ApplicationContext.getInstance(context).expiringMessageManager.scheduleDeletion(messageId, true, expiresIn)
                    }
                } else {
                    threadDatabase.update(transaction, threadId, true)
                    MessageNotifier.updateNotification(context, threadId)
                }
                threadDatabase.notifyConversationListeners(threadId)
                ApplicationDependencies.getDatabaseObserver().notifyConversationList()
                ApplicationDependencies.getDatabaseObserver().notifyTaskList()
            }
            keepChanges = true
        } catch (e: MmsException) {
            Log.e(TAG, e.localizedMessage)
            // After an MmsException is logged, the transaction is still ended through
            // endTransaction.
            keepChanges = true
        } finally {
            if (transaction != null) {
                if (keepChanges) {
                    endTransaction(transaction)
                } else {
                    transaction.endTransaction()
                }
            }
        }
    }

    /**
     * Rebuilds each stored option from the vote details in the operation and saves the JSON with
     * the new history count. It returns false when nothing was saved.
     */
    @Synchronized
    fun updatePollOptions(context: Context, poll: PollOperationDTO): Boolean {
        val pollDatabase = DatabaseFactory.getPollDatabase(context)
        val uuid = poll.uuid

        val existingPoll = pollDatabase.getPoll(uuid)
        val existingOptions = existingPoll.optionsObject

        // With no stored options JSON there is nothing to merge into, so the update is refused.
        if (existingOptions.isEmpty()) {
            Log.i("PollIncomingMessageProcessor", "This poll message not exist!")
            return false
        }

        // An older history count is dropped; an equal or newer one is applied.
        if (poll.historyCount < existingPoll.historyCount) {
            Log.i("PollIncomingMessageProcessor", "This message ignored because of history count is older then current poll")
            return false
        }

        val updatedOptions = mutableListOf<PollOption>()
        val sizeList = poll.optionDetails
        // The largest voter count over all options is the 100% mark for the percentages below.
        val maxSize = sizeList.maxOfOrNull { it.size } ?: 0

        val sender = TextSecurePreferences.getLocalNumber(context)

        val pollOptions = JsonUtils.fromJson(existingOptions, PollOptionsMap::class.java).options

        for (pollOption in pollOptions) {
            // The option's stored string id selects its vote details. An option with no details is
            // left out of the rewritten list.
            val detailsList: List<PollOptionDetailDTO>? = poll.optionDetails[pollOption.index.toInt()]

            if (detailsList != null) {
                // Votes as a percentage of the largest count, for example 3 of 4 gives 75 and 2 of
                // 3 gives 66.67, stored as 66.
                var currentValue = if (maxSize > 0) detailsList.size.toFloat() * 100 / maxSize else 0F
                // A non-zero share under 1%, for example 1 of 200 (0.5), is raised to 1 so the
                // option still shows votes.
                if (currentValue > 0 && currentValue < 1) {
                    currentValue = 1F
                }
                // Progress resets to 0 when the option has no votes; otherwise the previously
                // stored progress is kept.
                val progress = if (currentValue == 0F) currentValue.toInt() else pollOption.progress

                // Marks whether the local number is among this option's voters.
                val senderVoted = detailsList.any { it.address == sender }
                val newOption = PollOption(pollOption.index, pollOption.text, progress, currentValue.toInt(), senderVoted, detailsList)
                updatedOptions.add(newOption)
            }
        }
        val optionsList = PollOptionsMap(updatedOptions)
        val optionsJson = JsonUtils.toJson(optionsList)
        val idConvertedGroupId = poll.uuid
        // The row is located by the poll uuid.
        pollDatabase.updatePollOptions(idConvertedGroupId, optionsJson, poll.historyCount)
        return true
    }

    /**
     * Looks up the message for the poll uuid, marks it remotely deleted, removes quotes at its
     * thread and timestamp, then deletes the poll row. If NoSuchMessageException is raised, the
     * remaining steps are skipped and it is logged, not rethrown.
     */
    @Synchronized
    fun deletePollOptions(context: Context, uuid: String) {
        val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
        val pollDatabase = DatabaseFactory.getPollDatabase(context)

        try {
            val record = mmsDatabase.getMessageRecordForPoll(uuid)
            mmsDatabase.markAsRemoteDelete(null, record.id, record.type, true, false, false)
            mmsDatabase.deleteQuote(null, record.threadId, record.timestamp)
            pollDatabase.deletePoll(uuid)
            ApplicationDependencies.getDatabaseObserver().notifyTaskList()
        } catch (e: NoSuchMessageException) {
            Log.e("PollIncomingMessageProcessor", e)
        }
    }

    /**
     * Channel text is returned unchanged. Other text is Base64-decoded, decrypted with the group
     * key and read back as UTF-8. It also serves as the decryptor for every other text field.
     */
    @Throws(IOException::class)
    fun getDecryptedQuestion(context: Context, encryptedQuestion: String, groupId: String, isChannelMessage: Boolean): String {
        var question = encryptedQuestion

        if (!isChannelMessage) {
            val questionBytes = Base64.decode(encryptedQuestion)
            val questionBytesDecrypted = GroupEncryption.decryptContentWithGroupKey(context, questionBytes, groupId)
            question = String(questionBytesDecrypted)
        }

        return question
    }

    fun decryptFieldOrNull(
        context: Context,
        encryptedValue: String?,
        groupId: String,
        isChannelMessage: Boolean
    ): String? {
        // A null or empty value gives null without trying to decrypt.
        if (encryptedValue == null || encryptedValue.length <= 0) return null
        // runCatching catches any Throwable, not only IOException, and turns it into null.
        return runCatching {
            getDecryptedQuestion(context, encryptedValue, groupId, isChannelMessage)
        }
            .onFailure { error ->
                // Keep the poll, skip only the field.
                Log.w(TAG, "Skipping undecryptable task field", error)
            }
            .getOrNull()
    }

    @Throws(IOException::class)
    fun getDecryptedOptions(context: Context, encryptedOptions: List<String>, groupId: String, isChannelMessage: Boolean): List<String> {
        val options = mutableListOf<String>()
        if (!isChannelMessage) {
            for (index in 0 until encryptedOptions.lastIndex + 1) {
                val optionEncrypted = encryptedOptions[index]
                val questionBytes = Base64.decode(optionEncrypted)
                val questionBytesDecrypted = GroupEncryption.decryptContentWithGroupKey(context, questionBytes, groupId)
                options.add(String(questionBytesDecrypted))
            }
        } else {
            for (index in 0 until encryptedOptions.lastIndex + 1) {
                options.add(encryptedOptions[index])
            }
        }

        return options
    }

    /**
     * The returned database must be finished with endTransaction to commit, or with
     * SQLiteDatabase.endTransaction alone to roll back.
     */
    fun beginTransaction(context: Context): SQLiteDatabase {
        val database = DatabaseTransactionController.setBeginTransaction(DatabaseFactory.getWritableDatabase(context))
        return database
    }

    /**
     * Marking success before ending is what makes SQLite commit instead of roll back.
     */
    fun endTransaction(database: SQLiteDatabase) {
        database.setTransactionSuccessful()
        database.endTransaction()
    }

    /**
     * Builds an inbox message with an empty body and no attachments. The sender is the author, the
     * group address is passed as the optional address, and the poll uuid links the message to its
     * poll row.
     */
    fun getIncomingMediaMessage(context: Context, sender: String, address: Address, expiresIn: Long, uuid: String, timestamp: Long, serverTimestamp: Long): IncomingMediaMessage {
        return IncomingMediaMessage(
            Address.fromExternal(context, sender),
            Optional.of(address),
            "",
            timestamp,
            emptyList(),
            -1,
            expiresIn,
            false,
            false,
            serverTimestamp,
            uuid,
            false,
        )
    }

    @Throws(IOException::class)
    fun getOutgoingMediaMessage(recipient: Recipient, expiresIn: Long, uuid: String, timestamp: Long): OutgoingGroupMediaMessage {
        return OutgoingGroupMediaMessage(
            recipient,
            "",
            emptyList(),
            timestamp,
            expiresIn,
            null,
            null,
            uuid,
        )
    }

}
