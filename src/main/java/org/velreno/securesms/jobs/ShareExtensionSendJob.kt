/*
 * Turns content shared into the app into outgoing messages for one or more recipients, stores them
 * in one batch and hands each stored message to MessageSender. onRun builds a
 * ShareExtensionSendMessage list: one entry per recipient for plain text or a group caption, or
 * one per shared item otherwise. inserts then fills missing thread ids, stores the list with
 * insertShareMessages, runs updateRefIds and only then sendMessages. The item arrays are parallel,
 * so index i of uris, thumbnailUris, mimeTypes, transformProperties, mediaDurations,
 * formattedTexts and the padded body all describe the same shared item.
 */
package org.velreno.securesms.jobs

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import java.io.IOException
import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.attachments.AttachmentId
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.NoSuchMessageException
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.AttachmentManager
import org.velreno.securesms.mms.MmsException
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.mms.OutgoingSecureMediaMessage
import org.velreno.securesms.mms.PartAuthority
import org.velreno.securesms.mms.Slide
import org.velreno.securesms.mms.SlideDeck
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.shareExtension.ShareExtensionSendMessage
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.sms.OutgoingEncryptedMessage
import org.velreno.securesms.util.DatabaseTransactionController
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.LongMessageUtil
import org.velreno.securesms.util.MediaUtil

/**
 * Each entry of numbers is an external address for one recipient. The other arrays are read by the
 * same item index, so thumbnailUris, mimeTypes, transformProperties and mediaDurations must be at
 * least as long as uris. body is a var because onRun resizes it in place, and that resized array
 * is reused for every later recipient.
 */
class ShareExtensionSendJob(parameters: Job.Parameters
                            ,@JvmField val numbers: Array<String>
                            ,@JvmField var body: Array<String>
                            ,@JvmField val uris: Array<String>
                            ,@JvmField val thumbnailUris: Array<String>
                            ,@JvmField val mimeTypes: Array<String>
                            ,@JvmField val transformProperties: Array<String>
                            ,@JvmField val mediaDurations: LongArray
                            ,@JvmField val formattedTexts: BooleanArray)
    : BaseJob(parameters) {

    /**
     * serialize and Factory use the same keys, so a renamed key loses that array for already
     * queued jobs. TAG is used as the log tag, the queue name and the factory key.
     */
    companion object {
        const val KEY_NUMBER = "numbers"
        const val KEY_BODY = "body"
        const val KEY_URI = "uris"
        const val KEY_THUMBNAIL_URI = "thumbnail_uris"
        const val KEY_MIME_TYPE = "mime_types"
        const val KEY_TRANSFORM_PROPERTIES = "transform_properties"
        const val KEY_MEDIA_DURATION = "media_durations"
        const val KEY_FORMATTED_TEXTS = "formatted_texts"
        const val TAG = "ShareExtensionSendJob"
    }
    /**
     * Builds parameters that put every job of this type on the queue named TAG with at most 10
     * attempts.
     */
    constructor(context: Context,
                numbers: Array<String>,
                body: Array<String>,
                uris: Array<String>, thumbnailUris: Array<String>, mimeTypes: Array<String>, transformProperties: Array<String>, mediaDurations: LongArray, formattedTexts: BooleanArray)
            : this(Job.Parameters.Builder()
        .setQueue(TAG)
        .setMaxAttempts(10)
        .build()
    , numbers, body, uris, thumbnailUris, mimeTypes, transformProperties, mediaDurations, formattedTexts){
        // onRun and its helpers read context, so a job built through this constructor gets it
        // here.
        setContext(context)
    }

    /**
     * Writes every constructor array under its key. Factory reads them back under the same keys,
     * so a new field needs an entry in both places.
     */
    override fun serialize(): Data {
        return Data.Builder()
            .putStringArray(KEY_NUMBER, numbers)
            .putStringArray(KEY_BODY, body)
            .putStringArray(KEY_URI, uris)
            .putStringArray(KEY_THUMBNAIL_URI, thumbnailUris)
            .putStringArray(KEY_MIME_TYPE, mimeTypes)
            .putStringArray(KEY_TRANSFORM_PROPERTIES, transformProperties)
            .putLongArray(KEY_MEDIA_DURATION, mediaDurations)
            .putBooleanArray(KEY_FORMATTED_TEXTS, formattedTexts)
            .build()
    }

    override fun getFactoryKey(): String {
        return TAG
    }

    /**
     * Only logs. No stored message is changed or removed here.
     */
    override fun onFailure() {
        Log.w(TAG, "failed")
    }

    /**
     * Recipients are handled in the order of numbers. isFirst is true only for the first one,
     * which marks whose messages count as originals in updateRefIds. Nothing is stored until every
     * recipient has been built.
     */
    @Throws(Exception::class)
    override fun onRun() {
        val outgoingSecureMessages = ArrayList<ShareExtensionSendMessage>()
        var isFirst = true
        for (number in numbers) {
            val recipient = Recipient.from(context, Address.fromExternal(context, number), true)
            val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient)
            // expireMessages is in seconds. For example, 30 becomes 30000 ms.
            val expiresInMillis = recipient.expireMessages * 1000L
            try {
                val slideDeck = SlideDeck()
                val itemDecks = ArrayList<SlideDeck>()
                val itemTexts = ArrayList<String>()
                val itemFormatted = ArrayList<Boolean>()
                //must keep c'oz of bodies count and uri count not equal...
                if (body.isEmpty() && uris.isNotEmpty()) {
                    // No captions with three URIs gives three empty captions, so body[i] exists
                    // for every item.
                    body = Array(uris.size) { "" }
                } else if (body.isEmpty()){
                    // With no URIs and no body, a single empty caption keeps the later body[0]
                    // reads in bounds.
                    body = arrayOf("")
                }

                if (uris.isNotEmpty() && body.size != uris.size) {
                    // Pads with empty strings or truncates to the URI count. For example, captions
                    // [a, b] with three URIs become [a, b, ""], and four captions with two URIs
                    // keep only the first two.
                    val resizedBody = Array(uris.size) { index ->
                        body.getOrNull(index) ?: ""
                    }
                    body = resizedBody
                }

                for (i in uris.indices) {
                    // Text over the 100000 limit comes back as a separate slide. When present, it
                    // is kept with its media slide in that item's own deck, with the shortened text.
                    val splitMessage = LongMessageUtil.getSplitMessage(context, body[i], 100000)

                    // An unknown MIME type skips the item. itemDecks, itemTexts and itemFormatted
                    // then grow together, so their indices no longer match the uris index.
                    val mediaType = AttachmentManager.MediaType.from(mimeTypes[i])
                    if (mediaType != null) {
                        val uri = Uri.parse(uris[i])
                        // An empty thumbnail string means no thumbnail URI.
                        val thumbnailUri = if (!TextUtils.isEmpty(thumbnailUris[i])) Uri.parse(thumbnailUris[i]) else null
                        val slide = getManuallyCalculatedSlideInfo(uri, mediaType, null, thumbnailUri, i)
                        // The combined deck is only used to choose the branch below. The messages
                        // use each item's own deck.
                        slideDeck.addSlide(slide)
                        val itemDeck = SlideDeck()
                        itemDeck.addSlide(slide)
                        if (splitMessage.second.isPresent) {
                            itemDeck.addSlide(splitMessage.second.get())
                        }
                        itemDecks.add(itemDeck)
                        itemTexts.add(splitMessage.first)
                        // A formattedTexts array shorter than uris yields false for the extra
                        // items.
                        itemFormatted.add(if (i in 0 until formattedTexts.size) formattedTexts[i] else false)
                    } else {
                        Log.w(TAG, "Unknown media type for mime: ${mimeTypes[i]}, skipping slide at index $i")
                    }
                }

                // Takes the media path for groups, email addresses, or when any slide or URI
                // exists. Otherwise the recipient gets one plain encrypted text built from
                // body[0].
                if (recipient.isGroupRecipient || recipient.address.isEmail ||slideDeck.slides.isNotEmpty() || uris.isNotEmpty()) {
                    if (recipient.isGroupRecipient &&
                        slideDeck.slides.isEmpty()) {
                        // A group with no usable slide still gets a media message with an empty
                        // deck and the first caption as its text.
                        val media =  OutgoingMediaMessage(recipient, SlideDeck(), body[0],
                            System.currentTimeMillis(), -1, expiresInMillis,
                            2, null, false,
                            null, emptyList(), null, false,
                            false,"",
                            emptyList(), emptyList(), false,
                            DateUtils.getServerTimestamp(context))
                        val s = OutgoingSecureMediaMessage(media)

                        outgoingSecureMessages.add(ShareExtensionSendMessage(-1,threadId,null,s,isFirst))
                        // Waits at least one millisecond before the next message reads
                        // System.currentTimeMillis for its sent time.
                        Thread.sleep(1)
                    } else {
                        // Each shared item becomes its own message with its own caption and formatting
                        // flag. A missing formatting entry falls back to false.
                        for (i in  0 until itemDecks.size) {
                            val tempSlide = itemDecks[i]

                            val text = itemTexts[i]
                            // The text is the first part of the split caption. Any overflow
                            // already sits as an extra slide in tempSlide.
                            val media =  OutgoingMediaMessage(recipient, tempSlide, text,
                                System.currentTimeMillis(), -1, expiresInMillis,
                                2, null, false,
                                null, emptyList(), null, false,
                                itemFormatted[i] ,"",
                                emptyList(), emptyList(), false,
                                DateUtils.getServerTimestamp(context))
                            val s = OutgoingSecureMediaMessage(media)
                            outgoingSecureMessages.add(ShareExtensionSendMessage(-1,threadId,null,s,isFirst))
                            Thread.sleep(1)
                        }
                    }
                } else {
                    val outgoingTextMessage = OutgoingEncryptedMessage(recipient, body[0], expiresInMillis,false)
                    // Pairs the text message with its creation time and leaves the media message
                    // null. That is how inserts and sendMessages tell the two kinds apart.
                    outgoingSecureMessages.add(ShareExtensionSendMessage(-1,threadId,org.whispersystems.libsignal.util.Pair(outgoingTextMessage,System.currentTimeMillis()),null,isFirst))
                }
            } catch (e: Exception) {
                // The exception is rethrown after logging and reporting. That ends the loop before
                // inserts runs, so none of the messages built so far are stored.
                Log.w(TAG,e)
                ExceptionHandlerUtil.captureException(e)
                throw e
            }
            // Every recipient after the first has its messages treated as copies that can point at
            // the first recipient's attachments.
            isFirst=false
        }

        if (outgoingSecureMessages.isNotEmpty()) {
            inserts(context, outgoingSecureMessages)
        }
    }

    /**
     * Gets the size, name and content type from PartAuthority for local URIs. If no size was
     * found, the size comes from MediaUtil instead. The caption comes from body[i] and the
     * transform properties from transformProperties[i], so the caption is attached to the slide as
     * well as used as message text.
     */
    @Throws(IOException::class)
    fun getManuallyCalculatedSlideInfo(uri: Uri, mediaType: AttachmentManager.MediaType, inputDimens: Pair<Int,Int>?, thumbnailUri: Uri?,i:Int): Slide {
        var dimens = inputDimens
        val start = System.currentTimeMillis()
        var length: Long? = null
        var name: String? = null
        // The duration is read by the same item index and passed on as a Double.
        val duration = mediaDurations[i].toDouble()
        var contentType: String? = null

        if (PartAuthority.isLocalUri(uri)) {
            length = PartAuthority.getAttachmentSize(context, uri)
            name = PartAuthority.getAttachmentFileName(context, uri)
            contentType = PartAuthority.getAttachmentContentType(context, uri)
        }
        if (length == null) {
            length = MediaUtil.getMediaSize(context, uri)
        }

        // Missing or zero dimensions are measured. onRun passes null, so each of its slides is
        // measured here, and an unmeasurable one ends up as 0 by 0.
        if (dimens == null || dimens.first == 0 || dimens.second == 0) {
            dimens = MediaUtil.getDimensions(context, contentType, uri)
            if (dimens == null){
                dimens = Pair(0,0)
            }
        }
        val elapsedTime = System.currentTimeMillis() - start
        Log.w(TAG, "local slide with size $length took ${elapsedTime}ms")

        return mediaType.createSlide(context, uri, name, contentType, length, dimens!!.first, dimens!!.second, thumbnailUri, duration,null, null, false, body[i] ,transformProperties[i])
    }



    /**
     * Fills the thread ids that are still -1 before the batch insert. Ref ids are written before
     * any message reaches MessageSender. MmsException and NoSuchMessageException are logged and
     * reported but not rethrown, so the job finishes without sending in that case.
     */
    private fun inserts(context: Context,
                 messages: List<ShareExtensionSendMessage>) {
        try {
            val threadDatabase = DatabaseFactory.getThreadDatabase(context)
            val smsDatabase = DatabaseFactory.getMmsSmsDatabase(context)
            for (message in messages) {
                if (message.threadId == -1L) {
                    // Media messages carry their recipient in the media message, and text messages
                    // carry it in the text message.
                    var recipient = message.outgoingMediaMessage?.recipient
                    if (recipient == null) {
                        recipient = message.shareExtensionTextMessage.recipient
                    }
                    val threadId: Long = threadDatabase.getThreadIdFor(recipient, 2)
                    message.threadId = threadId
                }
            }
            val beforeShareInsertTime = System.currentTimeMillis()
            // The returned list is used from here on in place of the input. sendMessages relies on
            // its messageId values.
            val insertedMessages = smsDatabase.insertShareMessages(context,messages)
            val afterShareInsertTime = System.currentTimeMillis()
            Log.w(TAG, " count : ${insertedMessages.size} shareInsertTime : ${afterShareInsertTime-beforeShareInsertTime}")

            this.updateRefIds(insertedMessages)

            this.sendMessages(insertedMessages)

        } catch (e: MmsException) {
            Log.w(TAG, e)
            ExceptionHandlerUtil.captureException(e)
        } catch (e: NoSuchMessageException) {
            Log.w(TAG, e)
            ExceptionHandlerUtil.captureException(e)
        }
    }

    /**
     * For each copy, meaning a media message from a later recipient that has attachments, finds
     * the first recipient's message with the same first attachment URI. It then records the pair
     * made of the copy's attachment id and the original's uniqueId. For example, one image shared
     * to A and B gives one pair, linking B's attachment to A's.
     */
    fun updateRefIds(messages: List<ShareExtensionSendMessage>) {
        val database = DatabaseFactory.getAttachmentDatabase(context)
        val data = ArrayList<Pair<AttachmentId, Long>>()

        for (message in messages) {
            if (!message.isFirst && message.isMediaMessage &&
                !message.outgoingMediaMessage?.attachments.isNullOrEmpty()) {
                // Looks up the copy's own attachment through its stored message id.
                val attachmentID: AttachmentId? = database.getAttachmentIdFromMessageId(message.messageId)

                val realMessageId = getMessageId(messages, "${message.outgoingMediaMessage!!.attachments[0].dataUri}")
                // -1 means no first-recipient message carries this URI, so no link is recorded.
                if (realMessageId != -1L) {
                    val realMessageAttachmentId: AttachmentId? = database.getAttachmentIdFromMessageId(realMessageId)

                    if (attachmentID != null && realMessageAttachmentId != null) {
                        data.add(Pair(attachmentID, realMessageAttachmentId.uniqueId))
                    }
                }
            }
        }

        // A transaction is only opened when at least one pair was found, and all pairs are written
        // inside it.
        if (data.isNotEmpty()) {
            val transaction = beginTransaction()

            try {
                for (item in data) {
                    database.updateAttachmentRefId(transaction, item.first, item.second)
                }
            } finally {
                endTransaction(transaction)
            }
        }
    }

    /**
     * Compares only the first attachment of first-recipient media messages, by string form of the
     * URI, and returns the first match. It returns -1 when nothing matches.
     */
    fun getMessageId(messages: List<ShareExtensionSendMessage>, dataUri: String) : Long {
        for (message in messages) {
            val attachment = message.outgoingMediaMessage?.attachments?.firstOrNull()
            if(message.isFirst && message.isMediaMessage &&
                    attachment?.dataUri != null ) {
                if ("${attachment.dataUri}" == dataUri) {
                    return message.messageId
                }
            }
        }
        return -1
    }

    fun sendMessages(messages: List<ShareExtensionSendMessage>) {
        if (messages.isNotEmpty()) {
            for (message in messages) {
                // Messages whose messageId is still -1 are not sent.
                if (message.messageId != -1L) {
                    var isMessageTypeMedia: Boolean
                    var isKeyExchange = false
                    var recipient:Recipient?
                    var expiresIn:Long
                    var sentTimestamp:Long

                    val outgoingMediaMessage = message.outgoingMediaMessage
                    if (outgoingMediaMessage != null) {
                        // Media messages send their own sent time and never set the key exchange
                        // flag.
                        isMessageTypeMedia=true
                        recipient = outgoingMediaMessage.recipient
                        expiresIn = outgoingMediaMessage.expiresIn
                        sentTimestamp = outgoingMediaMessage.sentTimeMillis
                    }else {
                        isMessageTypeMedia=false
                        recipient = message.shareExtensionTextMessage.recipient
                        isKeyExchange = message.shareExtensionTextMessage.isKeyExchange
                        expiresIn = message.shareExtensionTextMessage.expiresIn
                        // Text messages pass -1 as the sent time, along with the key exchange flag
                        // from the text message.
                        sentTimestamp = -1
                    }

                    MessageSender.shareExtension(context, recipient, message.messageId, isKeyExchange, expiresIn, isMessageTypeMedia, sentTimestamp)
                }
            }
        }
    }

    private fun beginTransaction(): SQLiteDatabase {
        // Opens the transaction through DatabaseTransactionController on the writable database.
        // The caller must close it with endTransaction.
        val database = DatabaseTransactionController.setBeginTransaction(DatabaseFactory.getWritableDatabase(context))
        return database
    }

    private fun endTransaction(database: SQLiteDatabase) {
        // Marking the transaction successful before ending it commits the writes made since
        // beginTransaction.
        database.setTransactionSuccessful()
        database.endTransaction()
    }

    /**
     * Returns false for every exception, so a failed run is not retried whatever the cause.
     */
    override fun onShouldRetry(exception: Exception): Boolean {
        Log.w(TAG, "retry")
        return false
    }

    class Factory : Job.Factory<ShareExtensionSendJob> {
        /**
         * Missing number, URI, thumbnail, MIME type or transform arrays throw
         * IllegalArgumentException. A missing body becomes empty, which onRun then pads. Missing
         * duration or formatting arrays fail on the non-null assertion.
         */
        override fun create(parameters: Job.Parameters, data: Data): ShareExtensionSendJob {
            return ShareExtensionSendJob(parameters
                ,data.getStringArray(KEY_NUMBER) ?: throw IllegalArgumentException("Missing KEY_NUMBER")
                ,data.getStringArray(KEY_BODY) ?: emptyArray()
                ,data.getStringArray(KEY_URI) ?: throw IllegalArgumentException("Missing KEY_URI")
                ,data.getStringArray(KEY_THUMBNAIL_URI) ?: throw IllegalArgumentException("Missing KEY_THUMBNAIL_URI")
                ,data.getStringArray(KEY_MIME_TYPE) ?: throw IllegalArgumentException("Missing KEY_MIME_TYPE")
                ,data.getStringArray(KEY_TRANSFORM_PROPERTIES) ?: throw IllegalArgumentException("Missing KEY_TRANSFORM_PROPERTIES")
                ,data.getLongArray(KEY_MEDIA_DURATION)!!
                ,data.getBooleanArray(KEY_FORMATTED_TEXTS)!!
            )
        }
    }
}
