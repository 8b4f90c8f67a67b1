/*
 * Forwards a set of stored messages to one or more destinations as a background job. The job's own
 * inputs are parallel arrays indexed by message position, stored through serialize and rebuilt by
 * Factory.create under the same keys. onRun reads all non-media message records in one query. It
 * then builds one ForwardSendMessage for every pair of destination and message, and hands the
 * whole list to inserts. inserts gives a thread to each entry that has none, writes them in one
 * batch and passes the result to sendMessages, which calls MessageSender.forward for each entry.
 */
package org.velreno.securesms.jobs

import android.content.Context
import android.database.Cursor
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.NoSuchMessageException
import org.velreno.securesms.database.SmsDatabase
import org.velreno.securesms.database.model.MessageRecord
import org.velreno.securesms.forward.ForwardMediaMessage
import org.velreno.securesms.forward.ForwardSendMessage
import org.velreno.securesms.forward.ForwardTextMessage
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.MmsException
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.mms.OutgoingSecureMediaMessage
import org.velreno.securesms.mms.SlideDeck
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.sms.OutgoingEncryptedMessage
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.LongMessageUtil

/**
 * numbers lists the destinations, and every message is sent to each of them. messageIds, owners,
 * isMediaMessages and isLinkPreviews are read at the same index, so the last three must be at
 * least as long as messageIds or onRun throws. owners[i] is passed along as the queue of message
 * i.
 */
class ForwardJob(
        parameters        : Job.Parameters,
        val numbers       : Array<String>,
        val messageIds    : LongArray,
        val owners        : Array<String>,
        val isMediaMessages: BooleanArray,
        val isLinkPreviews: BooleanArray,
        val optionalBody  : String?) : BaseJob(parameters) {

    /**
     * Jobs built through this constructor share the queue "ForwardJob" and allow 10 attempts.
     * Because onShouldRetry always returns true, a failing job runs at most 10 times.
     */
    constructor(context: Context, numbers: Array<String>, messageIds: LongArray,
                owners: Array<String>, isMediaMessages: BooleanArray, isLinkPreviews: BooleanArray ,optionalBody: String?) : this(
            Job.Parameters.Builder().setQueue("ForwardJob")
                    .setMaxAttempts(10)
                    .build(),
            numbers, messageIds, owners, isMediaMessages, isLinkPreviews, optionalBody) {
        // onRun and loadParticipants read context, so a job built this way must get it here.
        this.setContext(context)
    }

    /**
     * These keys must match the ones read in Factory.create. Any key renamed on only one side
     * makes that side's non-null assertion throw when the job is restored.
     */
    override fun serialize(): Data {
        return Data.Builder()
                .putStringArray("numbers", numbers)
                .putLongArray("message_ids", messageIds)
                .putStringArray("owners", owners)
                .putBooleanArray("media_messages", isMediaMessages)
                .putBooleanArray("link_previews", isLinkPreviews)
                .putString("optional_body", optionalBody)
                .build()
    }

    override fun getFactoryKey(): String {
        return "ForwardJob"
    }

    /**
     * Any exception while building messages is rethrown before inserts is reached. Nothing is
     * written for a failed run, and a retry rebuilds the whole list from the serialized arrays.
     */
    override fun onRun() {
        val database = DatabaseFactory.getSmsDatabase(context)
        val msgList = mutableListOf<ForwardSendMessage>()
        // The message ids are the same for every destination, so the text records are loaded once,
        // before the loop over numbers.
        val recordMap = loadTextMessages(database)
        for (number in numbers) {
            var recipient = Recipient.from(context, Address.fromExternal(context, number), true)
            // For a group, the cached group recipient is given its members and admins from the
            // group database before any message to it is built.
            if (recipient.isGroupRecipient) {
                val groupId = recipient.address.serialize()
                loadParticipants(groupId)
            }
            // When this value is -1, inserts later allocates a thread with getThreadIdFor.
            var threadId              = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(recipient)
            // The literal 1000L makes the product a Long, so a large setting is not cut off by Int
            // overflow. For example, 30 gives 30000.
            val expiresIn             = recipient.expireMessages * 1000L
            for (i in messageIds.indices) {
                val messageId  = messageIds[i]
                val queue      = owners[i]
                val isMedia    = isMediaMessages[i]
                val isPreview  = isLinkPreviews[i]
                try {
                    if (isMedia) {
                        val message = ForwardMediaMessage(
                                messageId,
                                threadId,
                                recipient,
                                DateUtils.getServerTimestamp(context),
                                -1,
                                expiresIn,
                                isPreview,
                                optionalBody
                        )
                        msgList.add(ForwardSendMessage(-1, queue, threadId, message, null, null))
                    } else {
                        var forward = threadId
                        // If the record was not loaded, the defaults below stay in place, and a
                        // message with an empty body is still forwarded.
                        var messageRecord = recordMap[messageId]

                        var body  = ""
                        // This local isPreview hides the one read from isLinkPreviews[i]. For text
                        // messages the flag comes from the stored record, and the array value is
                        // ignored.
                        var isPreview = false
                        var isSpotoFormattedText = false
                        if (messageRecord != null) {
                            body = messageRecord.body
                            isPreview = messageRecord.isLinkPreview
                            isSpotoFormattedText = messageRecord.isFormattedText
                        }

                        var deck        = SlideDeck()
                        // The result is a pair. first is the text to send. When second is present,
                        // its slide is added to the deck, and the non-empty deck then forces the
                        // media branch below.
                        val splitBody   = LongMessageUtil.getSplitMessage(context, body, 100000)
                        val transport   = splitBody.first as String
                        if (splitBody.second.isPresent) {
                            deck.addSlide(splitBody.second.get())
                        }

                        // Any one of these four conditions sends the text as a media message. Only
                        // a short text with no preview, sent to a single non-email recipient,
                        // takes the encrypted text branch.
                        if (recipient.isGroupRecipient || recipient.address.isEmail || isPreview || deck.slides.isNotEmpty()) {
                            // One server timestamp is read once and passed in two argument
                            // positions, so both positions hold the same value.
                            val timestamp = DateUtils.getServerTimestamp(context)
                            val message = OutgoingMediaMessage(
                                    recipient,
                                    deck,
                                    transport,
                                    timestamp,
                                    -1,
                                    expiresIn,
                                    2,
                                    null  ,
                                    false  ,
                                    null,
                                    emptyList(),
                                    null,
                                    isPreview,
                                    isSpotoFormattedText,
                                    queue,
                                    emptyList(),
                                    emptyList(),
                                    false,
                                    timestamp)

                            val forwardMessage = OutgoingSecureMediaMessage(
                                    message
                            )
                            msgList.add(ForwardSendMessage(-1, queue, forward, null, forwardMessage, null))
                        } else {
                            val message = OutgoingEncryptedMessage(
                                    recipient,
                                    transport,
                                    expiresIn,
                                    queue,
                                    isSpotoFormattedText,
                                    false
                            )
                            val forwardMessage = ForwardTextMessage(
                                    DateUtils.getServerTimestamp(context),
                                    message
                            )
                            msgList.add(ForwardSendMessage(-1, queue, forward, null, null, forwardMessage))
                        }
                    }
                    // Consecutive messages are built at least one millisecond of wall time apart.
                    // Each one reads its own server timestamp.
                    Thread.sleep(1)
                } catch (exception: Exception) {
                    Log.w(TAG, exception)
                    ExceptionHandlerUtil.captureException(exception)
                    throw exception
                }
            }
        }

        // The list is empty when numbers or messageIds is empty. In that case nothing is inserted
        // or sent.
        if (msgList.isNotEmpty()) {
            inserts(context, msgList)
        }
    }

    /**
     * Every exception leads to a retry, so the attempt limit set in the job parameters is the only
     * bound.
     */
    override fun onShouldRetry(exception: Exception): Boolean {
        Log.w(TAG, "retry")
        return true
    }

    /**
     * Only a log line is written when retries run out. No message state is changed here.
     */
    override fun onFailure() {
        Log.w(TAG, "failed")
    }

    /**
     * Only the ids whose isMediaMessages flag is false are queried. For example, ids [5, 6, 7]
     * with flags [true, false, false] query [6, 7]. Records are keyed by their id, so a repeated
     * id yields one entry.
     */
    fun loadTextMessages(database: SmsDatabase): Map<Long, MessageRecord> {
        var msgIds = messageIds.withIndex().filter {
            !isMediaMessages[it.index]
        }.map {
            it.value
        }

        if (msgIds.isEmpty()) {
            return emptyMap()
        }

        val result: MutableMap<Long, MessageRecord> = mutableMapOf()
        // A null cursor, or one with no rows, leaves the map empty. Each affected message then
        // takes the missing-record defaults in onRun.
        val messageCursors: Cursor? = database.getMessageCursors(msgIds)
        // use closes the cursor even if reading throws.
        messageCursors?.use {
            if (it.count > 0) {
                val reader: SmsDatabase.Reader = database.readerFor(it)
                var record: MessageRecord? = reader.next
                while (record != null) {
                    result[record.id] = record
                    record = reader.next
                }
            }
        }
        return result
    }

    /**
     * Only MmsException and NoSuchMessageException are caught here. They are logged and reported
     * but not rethrown, so the job counts as done and does not retry. Any other exception still
     * reaches onShouldRetry.
     */
    fun inserts(context: Context, messages: List<ForwardSendMessage>) {
        try {
            val threadDatabase = DatabaseFactory.getThreadDatabase(context)
            val mmsSmsDatabase = DatabaseFactory.getMmsSmsDatabase(context)
            for (msg in messages) {
                // The recipient is taken from whichever of the three payloads is non-null. onRun
                // sets exactly one payload per entry, so the final branch's non-null assertion
                // holds.
                if (msg.threadId == -1L) {
                    val recipient = when {
                        msg.forwardMediaMessage != null -> {
                            msg.forwardMediaMessage.recipient
                        }
                        msg.outgoingMediaMessage != null -> {
                            msg.outgoingMediaMessage.recipient
                        }
                        else -> {
                            msg.forwardTextMessage!!.outgoingTextMessage.recipient
                        }
                    }
                    // The resolved thread id is written back onto the entry, so the batch insert
                    // below sees a real thread for every message.
                    msg.threadId = threadDatabase.getThreadIdFor(recipient, 2)
                }
            }

            val forwardInsertTime = System.currentTimeMillis()
            // sendMessages works from the list this returns, not from the list passed in.
            val insertList     = mmsSmsDatabase.insertForwardMessages(context, messages)
            Log.w(TAG," count : " + insertList.size + " forwardInsertTime : " + (System.currentTimeMillis() - forwardInsertTime))

            sendMessages(insertList)
        } catch (error: MmsException) {
            Log.w(TAG, error)
            ExceptionHandlerUtil.captureException(error)
        } catch (error: NoSuchMessageException) {
            Log.w(TAG, error)
            ExceptionHandlerUtil.captureException(error)
        }
    }

    /**
     * Entries whose messageId is still -1 are skipped, so only entries that carry an id after the
     * batch insert are forwarded.
     */
    private fun sendMessages(allocatedThreads: List<ForwardSendMessage>) {
        if (allocatedThreads.isNotEmpty()) {
            for (allocation in allocatedThreads) {
                if (allocation.messageId != -1L) {
                    var isMedia      = false
                    var recipient    : Recipient?
                    var expiresIn    : Long
                    var isPushPreview: Boolean
                    var isKeyExchange: Boolean
                    var sendDateSent : Long = -1L
                    if (allocation.forwardMediaMessage != null) {
                        isMedia = true
                        val media = allocation.forwardMediaMessage
                        recipient = media.recipient
                        expiresIn = media.expiresIn
                        isPushPreview = media.isLinkPreview
                        isKeyExchange = false
                        sendDateSent = media.dateSent
                    } else if (allocation.outgoingMediaMessage != null) {
                        isMedia = true
                        val media = allocation.outgoingMediaMessage
                        recipient = media.recipient
                        expiresIn = media.expiresIn
                        isPushPreview = media.isLinkPreview
                        isKeyExchange = false
                        sendDateSent = media.sentTimeMillis
                    } else {
                        val text = allocation.forwardTextMessage!!.outgoingTextMessage
                        recipient = text.recipient
                        expiresIn = text.expiresIn
                        isKeyExchange = text.isKeyExchange
                        isPushPreview = false
                    }

                    // An entry without a recipient is skipped silently, and the loop goes on to
                    // the next entry.
                    if (recipient != null) {

                        MessageSender.forward(context, recipient,
                                allocation.messageId,
                                expiresIn,
                                isKeyExchange,
                                isMedia,
                                isPushPreview,
                                sendDateSent)
                    }
                }
            }
        }
    }

    /**
     * If the group database has no record for groupId, the cached recipient is left as it was.
     */
    fun loadParticipants(groupId: String) {
        val groupDb = DatabaseFactory.getGroupDatabase(context)
        val result = groupDb.getGroup(groupId)
        if (result.isPresent) {
            val record = result.get()
            // The update runs on the cached recipient for the group's address. Its participant and
            // admin lists are each replaced with Recipient objects built from the stored
            // addresses.
            Recipient.applyCached(Address.fromSerialized(groupId)) {
                run {
                    // Set member
                    val members  = record.members
                    val memberList: MutableList<Recipient> = mutableListOf<Recipient>()
                    for (member in members) {
                        memberList.add(Recipient.from(context, member, true))
                    }
                    it.setParticipants(memberList)

                    // Set admin
                    val admins   = record.admins
                    val adminList: MutableList<Recipient> = mutableListOf<Recipient>()
                    for (admin in admins) {
                        adminList.add(Recipient.from(context, admin, true))
                    }
                    it.setAdmins(adminList)
                }
            }
        }
    }

    companion object {
        private const val TAG = "ForwardJob"
    }

    class Factory : Job.Factory<ForwardJob> {
        /**
         * The non-null assertions throw if a required array is missing from the stored data.
         * optional_body is the only value allowed to be absent.
         */
        override fun create(parameters: Job.Parameters, data: Data): ForwardJob {
            return ForwardJob(
                    parameters,
                    data.getStringArray("numbers")!!,
                    data.getLongArray("message_ids")!!,
                    data.getStringArray("owners")!!,
                    data.getBooleanArray("media_messages")!!,
                    data.getBooleanArray("link_previews")!!,
                    data.getString("optional_body"))
        }
    }
}
