/*
 * Expands one serialized debug-message description into many fake conversation messages and writes
 * them into the local SMS, MMS, thread and attachment databases for a chosen set of numbers. onRun
 * deserializes the description, generateDebugMessages turns it into a flat list of
 * DebugMessageSendObject entries (one kind of content per entry, repeated per contact and per
 * requested count), and insertMessages routes each entry to a type-specific insert method. Those
 * methods build incoming or outgoing message objects and hand them to the overloaded insert
 * methods, which pick or create the thread and mark rows as sent or update attachment transfer
 * states. The only network use is downloading link-preview thumbnails.
 */
package org.velreno.securesms.jobs

import android.annotation.SuppressLint
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Pair
import android.webkit.MimeTypeMap
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Collections
import java.util.Random
import okhttp3.OkHttpClient
import okhttp3.Request
import org.velreno.securesms.attachments.Attachment
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.components.location.Place
import org.velreno.securesms.contactshare.Contact
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.MessagingDatabase
import org.velreno.securesms.debugMessages.DebugMessage
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.linkPreview.CallRequestController
import org.velreno.securesms.linkPreview.LinkPreview
import org.velreno.securesms.linkPreview.LinkPreviewRepository
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.AttachmentManager
import org.velreno.securesms.mms.IncomingMediaMessage
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.mms.OutgoingSecureMediaMessage
import org.velreno.securesms.mms.PartAuthority
import org.velreno.securesms.mms.Slide
import org.velreno.securesms.mms.SlideDeck
import org.velreno.securesms.providers.BlobProvider
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.sms.OutgoingEncryptedMessage
import org.velreno.securesms.sms.OutgoingTextMessage
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.MediaUtil
import org.velreno.securesms.util.OkHttpUtil
import org.whispersystems.libsignal.util.guava.Optional

/**
 * Job that carries the serialized description and the recipient numbers; both values are written
 * by serialize and rebuilt by Factory, so any new constructor argument must be handled in both
 * places.
 */
class MockDataInsertJob private constructor(
    parameters: Job.Parameters,
    private val serializedMessage: String,
    selectedContacts: List<String>
) : BaseJob(parameters) {

    /**
     * HTTP client from the app's dependencies, used only by fetchThumbnail to download
     * link-preview images.
     */
    private val client: OkHttpClient = ApplicationDependencies.getOkHttpClient()
    /**
     * Source of the per-message coin flip in getIsIncomingMessageRandomly and nothing else; the
     * shuffle in generateDebugMessages uses Collections.shuffle's own randomness.
     */
    private val random = Random()
    /**
     * Defensive copy, so later changes to the caller's list cannot alter which numbers receive
     * messages.
     */
    private val selectedContacts: List<String> = selectedContacts.toList()


    /**
     * Public entry point: puts the job on its own named queue with at most one instance and a
     * single attempt, and adds the network constraint, which matters because link-preview
     * thumbnails are downloaded during the run.
     */
    constructor(serializedMessage: String, selectedContacts: List<String>) : this(
        Job.Parameters.Builder()
            .setQueue("MockDataInsertJob")
            .setMaxInstances(1)
            .setMaxAttempts(1)
            .addConstraint("NetworkConstraint")
            .build(),
        serializedMessage,
        selectedContacts
    )



    /**
     * Writes the two values under the same keys that Factory.create reads back; renaming a key
     * here without changing the factory loses the value.
     */
    override fun serialize(): Data {
        return Data.Builder()
            .putStringArray(KEY_SELECTED_CONTACT, selectedContacts.toTypedArray())
            .putString(KEY_SERIALIZED_MESSAGE, serializedMessage)
            .build()
    }

    override fun getFactoryKey(): String = KEY

    /**
     * Returns without error on a blank description or an empty contact list, so a job rebuilt by
     * Factory with missing data finishes without inserting anything.
     */
    override fun onRun() {
        if (serializedMessage.isBlank()) {
            Log.w(TAG, "Missing serialized debug message; skipping insert.")
            return
        }

        val debugMessage = DebugMessage.deserialize(serializedMessage)

        // Guard against empty selected contacts
        if (selectedContacts.isEmpty()) {
            Log.w(TAG, "No selected contacts; nothing to insert.")
            return
        }

        // The whole list is built in memory before any database write, so the insert phase works
        // through one fixed, possibly shuffled, order.
        val messageList = generateDebugMessages(debugMessage!!)

        insertMessages(messageList)
    }

    /**
     * Inserts each entry in list order, logging the time per entry and for the whole batch. An
     * entry is dispatched by the first non-empty content field in this order: text, long text,
     * link, media, contact list, place. generateDebugMessages sets only one of these per entry, so
     * the order matters only for entries built elsewhere. An entry with none of them set inserts
     * nothing but is still timed.
     */
    @SuppressLint("LongLogTag")
    fun insertMessages(messageList: List<DebugMessageSendObject>) {
        val overallStartTime = System.currentTimeMillis()
        messageList.forEach { debugMessageSendObject ->
            val perMessageStartTime = System.currentTimeMillis()
            val number = debugMessageSendObject.number
            if (!number.isNullOrBlank()) {
                if (!debugMessageSendObject.textMessage.isNullOrEmpty()) {
                    insertTextMessage(
                        number, debugMessageSendObject.textMessage, debugMessageSendObject.isIncomingMessage
                    )
                } else if (!debugMessageSendObject.longMessage.isNullOrEmpty()) {
                    insertTextMessage(
                        number, debugMessageSendObject.longMessage, debugMessageSendObject.isIncomingMessage
                    )
                } else if (debugMessageSendObject.linkMessage != null) {
                    insertLinkMessage(
                        number, debugMessageSendObject.linkMessage, debugMessageSendObject.isIncomingMessage
                    )
                } else if (debugMessageSendObject.mediaMessage != null) {
                    insertMediaMessage(
                        number, debugMessageSendObject.mediaMessage, debugMessageSendObject.isIncomingMessage
                    )
                } else if (!debugMessageSendObject.contactUri
                        .isNullOrEmpty()
                ) insertContactOrLocationMessage(
                    number, debugMessageSendObject.contactUri, null, debugMessageSendObject.isIncomingMessage
                )
                else if (debugMessageSendObject.place != null) insertContactOrLocationMessage(
                    number, emptyList(), debugMessageSendObject.place, debugMessageSendObject.isIncomingMessage
                )
            } else {
                // Blank numbers are skipped before the timing step, so no per-message time is
                // logged for them.
                Log.w(TAG, "Skipping debug message with empty number.")
                return@forEach
            }
            val perMessageEndTime = System.currentTimeMillis()
            val perMessageTime = perMessageEndTime - perMessageStartTime
            Log.w(TAG, "DebugMessageInsertTimePerMessage: $perMessageTime")
            // Pauses one millisecond between entries; if the thread is interrupted, the interrupt
            // flag is restored and the loop goes on with the remaining entries.
            try {
                Thread.sleep(1)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                Log.w(TAG, e)
                ExceptionHandlerUtil.captureException(e)
            }
        }
        val overallEndTime = System.currentTimeMillis()
        val overallTime = overallEndTime - overallStartTime
        Log.w(TAG, "DebugMessageInsertTimeAllMessage: $overallTime")
    }

    /**
     * Inserts a plain text body for one number. One-to-one phone recipients go through the SMS
     * table, while group and email recipients go through the MMS table as a media message with no
     * attachments. The thread id is only looked up here, never created; the insert overloads
     * decide what a missing thread means.
     */
    fun insertTextMessage(address: String, body: String?, isIncomingMessage: Boolean) {
        if (body.isNullOrEmpty()) {
            Log.w(TAG, "Skipping empty text body for $address")
            return
        }

        val database = DatabaseFactory.getSmsDatabase(context)
        var recipient = Recipient.from(context, Address.fromExternal(context, address), true)
        val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(recipient)
        // The recipient's disappearing-message setting multiplied by 1000, e.g. 30 gives 30000;
        // the same value is stored on every message built below.
        val expiresIn = recipient.expireMessages * 1000L

        if (isIncomingMessage) {
            if (!recipient.isGroupRecipient && !recipient.address.isEmail) {
                val textMessage = IncomingTextMessage(
                    recipient.address,
                    1,
                    System.currentTimeMillis(),
                    body,
                    Optional.absent(),
                    expiresIn,
                    "",
                    System.currentTimeMillis(),
                    false,
                    false
                )
                // Wraps the text so the SMS table stores it as an encrypted incoming message; the
                // body is passed to both layers.
                val encrypted = IncomingEncryptedMessage(textMessage, body)
                database.insertMessageInbox(null, encrypted, false)
            } else {
                // The same body stored as an MMS row with an empty attachment list, used for
                // groups and email addresses.
                val mediaMessage = IncomingMediaMessage(
                    recipient.address,
                    Optional.absent(),
                    body,
                    System.currentTimeMillis(),
                    listOf(),
                    -1,
                    expiresIn, false, false, 0L, null, false)

                // The looked-up thread id is passed unchanged; unlike the outgoing overloads, the
                // incoming insert does not resolve -1 itself.
                insert(mediaMessage, threadId)
            }
        } else {
            if (!recipient.isGroupRecipient && !recipient.address.isEmail) {
                val outgoing = OutgoingEncryptedMessage(
                    recipient, body, expiresIn, false
                )

                // A -1 thread id here makes the SMS insert overload fetch or create the thread.
                insert(outgoing, threadId)
            } else {
                // Empty slide deck, so the outgoing MMS row carries only the body.
                val slideDeck = SlideDeck()

                val mediaMessage = OutgoingMediaMessage(
                    recipient,
                    slideDeck,
                    body,
                    System.currentTimeMillis(),
                    -1,
                    expiresIn,
                    2,
                    null,
                    false,
                    null,
                    listOf(),
                    null,
                    false,
                    false,
                    null,
                    listOf(),
                    listOf(), false, DateUtils.getServerTimestamp(context))
                insert(OutgoingSecureMediaMessage(mediaMessage), threadId)
            }
        }
    }

    /**
     * Inserts one message whose only content is an attachment. The pair holds the uri string first
     * and the media type name second. The slide is built by reading size, name and dimensions from
     * the uri, so the uri must still be readable when the job runs.
     */
    fun insertMediaMessage(address: String, uriAndMimeType: Pair<String, String>, isIncomingMessage: Boolean) {
        if (uriAndMimeType.first.isBlank()) {
            Log.w(TAG, "Skipping media message with empty uri for $address")
            return
        }

        val uri = Uri.parse(uriAndMimeType.first)
        val recipient = Recipient.from(context, Address.fromExternal(context, address), true)
        val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(recipient)
        val expiresIn = recipient.expireMessages * 1000L

        try {
            // An unrecognised type name falls back to a document attachment rather than dropping
            // the message.
            val mimeType = AttachmentManager.MediaType.from(uriAndMimeType.second) ?: run {
                Log.w(TAG, "Unknown media type '${uriAndMimeType.second}', defaulting to DOCUMENT.")
                AttachmentManager.MediaType.DOCUMENT
            }

            // Called with no known dimensions, so they are always read from the uri.
            val slide: Slide = getManuallyCalculatedSlideInfo(uri, mimeType, null)

            val slideDeck = SlideDeck(slide)
            // Both directions use an empty body; the slide deck supplies the only content.
            if (isIncomingMessage) {
                val inbox = IncomingMediaMessage(
                    recipient.address,
                    Optional.absent(),
                    "",
                    System.currentTimeMillis(),
                    slideDeck.asAttachments(),
                    -1,
                    expiresIn,
                    false,
                    false,
                    0,
                    null,
                    false
                )
                insert(inbox, threadId)
            } else {
                val msg = OutgoingMediaMessage(
                    recipient,
                    slideDeck,
                    "",
                    System.currentTimeMillis(),
                    -1,
                    expiresIn,
                    2,
                    null,
                    false,
                    null,
                    listOf(),
                    null,
                    false,
                    false,
                    null,
                    listOf(),
                    listOf(),
                    false,
                    0
                )
                insert(OutgoingSecureMediaMessage(msg), threadId)
            }
        } catch (e: IOException) {
            // An IOException while reading the media drops only this message; the batch goes on
            // with the next entry.
            Log.w(TAG, e)
            ExceptionHandlerUtil.captureException(e)
        }
    }


    /**
     * Inserts a message whose only content is one link preview. The thumbnail is downloaded
     * synchronously before the insert and is stored on the passed LinkPreview object itself.
     * generateDebugMessages hands the same object to every link entry, so each insert downloads
     * the image again and overwrites the previous thumbnail.
     */
    fun insertLinkMessage(address: String, spinnerUri: LinkPreview, isIncomingMessage: Boolean) {
        val recipient = Recipient.from(context, Address.fromExternal(context, address), true)
        val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(recipient)
        val expiresIn = recipient.expireMessages * 1000L

        val linkPreviews = mutableListOf<LinkPreview>().apply {
            spinnerUri.setThumbnail(fetchThumbnail(spinnerUri.imageUrl))
            add(spinnerUri)
        }

        // Outgoing link messages carry no slides; the preview list is the content.
        val slideDeck = SlideDeck()

        if (isIncomingMessage) {
            val inbox = IncomingMediaMessage(
                recipient.address,
                System.currentTimeMillis(),
                -1,
                expiresIn, false, false,
                Optional.absent(),
                Optional.of(""),
                Optional.absent(),
                Optional.absent(),
                Optional.absent(),
                Optional.absent(),
                Optional.absent(),
                "",
                Optional.absent(),
                Optional.of(linkPreviews), 0, false, false
            )
            insert(inbox, threadId)
        } else {
            val msg = OutgoingMediaMessage(
                recipient,
                slideDeck,
                "",
                System.currentTimeMillis(),
                -1,
                expiresIn,
                2,
                null,
                false,
                null,
                listOf(),
                null,
                true,
                false,
                null,
                listOf(),
                linkPreviews,
                false,
                0
            )
            insert(OutgoingSecureMediaMessage(msg), threadId)
        }
    }

    /**
     * Downloads and re-encodes a link-preview image, returning absent on every failure: blank or
     * malformed url, unsuccessful response, missing body, undecodable bytes or an IOException.
     * Nothing is thrown to the caller, so a broken image only leaves the preview without a
     * thumbnail.
     */
    private fun fetchThumbnail(url: String?): Optional<Attachment> {
        if (url.isNullOrBlank()) return Optional.absent()

        // OkHttp rejects a malformed url with IllegalArgumentException while building the request;
        // that becomes an absent thumbnail instead of a job failure.
        val request: Request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Invalid image url for link preview: $url", e)
            return Optional.absent()
        }

        val call = client.newCall(request)
        // The controller is given the call here and the response stream below, so the request can
        // be cancelled when reading fails.
        val controller = CallRequestController(call)

        return try {
            call.execute().use { response ->
                val body = response.body
                // Returning from inside use still closes the response.
                if (!response.isSuccessful || body == null) return Optional.absent()

                body.byteStream().use { stream ->
                    controller.setStream(stream)
                    // Reads the body bytes, passing LinkPreviewRepository's failsafe image size
                    // constant along with the stream.
                    val data = OkHttpUtil.readAsBytes(stream, LinkPreviewRepository.FAILSAFE_MAX_IMAGE_SIZE)
                    // decodeByteArray returns null for bytes that are not a decodable image, which
                    // bitmapToAttachment turns into absent.
                    val bitmap: Bitmap? = BitmapFactory.decodeByteArray(data, 0, data.size)
                    val attachment = bitmapToAttachment(bitmap)
                    // The bitmap is released only after the attachment has been built from its
                    // compressed JPEG bytes.
                    bitmap?.recycle()
                    attachment
                }
            }
        } catch (e: IOException) {
            Log.w(TAG, "Exception during link preview image retrieval.", e)
            controller.cancel()
            Optional.absent()
        }
    }


    /**
     * Re-encodes the bitmap as JPEG at quality 80 and wraps the bytes in an in-memory blob uri for
     * the current session, so the thumbnail no longer depends on the downloaded url. Width and
     * height come from the decoded bitmap, and the size is the JPEG byte count, e.g. a 12000-byte
     * JPEG gives size 12000.
     */
    private fun bitmapToAttachment(bitmap: Bitmap?): Optional<Attachment> {
        if (bitmap == null) return Optional.absent()

        val baos = ByteArrayOutputStream()
        val bytes: ByteArray = baos.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
            it.toByteArray()
        }

        val blobUri = BlobProvider.getInstance()
            .forData(bytes)
            .createForSingleSessionInMemory()

        // The blob uri is given for both uri arguments, with a fixed image/jpeg content type.
        val attachment = UriAttachment(
            blobUri,
            blobUri,
            "image/jpeg",
            0,
            bytes.size.toLong(),
            bitmap.width,
            bitmap.height,
            null,
            null,
            false,
            false,
            0.0,
            null,
            null,
            false,
            null,
            false,
            null,
            null,
            null,
        )

        return Optional.of<Attachment>(attachment)
    }

    /**
     * Inserts a shared-contact or location message. For incoming messages a non-empty contact list
     * wins and the place is not used; otherwise the place is used. Outgoing messages pass both
     * values, with a null contact list replaced by an empty one.
     */
    fun insertContactOrLocationMessage(
        address: String,
        contactUri: List<Contact>?,
        place: Place?,
        isIncomingMessage: Boolean
    ) {
        val recipient = Recipient.from(context, Address.fromExternal(context, address), true)
        val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(recipient)
        val expiresIn = recipient.expireMessages * 1000L

        if (isIncomingMessage) {
            val inbox =
                if (!contactUri.isNullOrEmpty()) {
                    IncomingMediaMessage(
                        recipient.address,
                        System.currentTimeMillis(),
                        -1,
                        expiresIn,
                        false, false,
                        Optional.absent(),
                        Optional.of(""),
                        Optional.absent(),
                        Optional.absent(),
                        Optional.absent(),
                        Optional.of(contactUri),
                        Optional.absent(),
                        "",
                        Optional.absent(),
                        Optional.absent(), 0, false, false
                    )
                } else {
                    IncomingMediaMessage(
                        recipient.address,
                        System.currentTimeMillis(),
                        -1,
                        expiresIn, false, false,
                        Optional.absent(),
                        Optional.of(""),
                        Optional.absent(),
                        Optional.absent(),
                        Optional.absent(),
                        Optional.absent(),
                        Optional.of(place),
                        "",
                        Optional.absent(),
                        Optional.absent(), 0, false, false
                    )
                }
            insert(inbox, threadId)
        } else {
            val out = OutgoingMediaMessage(
                recipient,
                SlideDeck(),
                "",
                System.currentTimeMillis(),
                -1,
                expiresIn,
                2,
                null,
                false,
                null,
                contactUri ?: listOf(),
                place,
                false,
                false,
                null,
                listOf(),
                listOf(),
                false, 0
            )
            insert(OutgoingSecureMediaMessage(out), threadId)
        }
    }

    /**
     * Stores an outgoing text message in the SMS table and marks it sent. A thread id of -1 means
     * no thread was found, so getThreadIdFor is called to get one; any other value is used as
     * given.
     */
    fun insert(message: OutgoingTextMessage, threadId: Long) {
        val smsDatabase = DatabaseFactory.getSmsDatabase(context)
        val recipient = message.recipient

        val messageId = smsDatabase.insertMessageOutbox(
            null,
            if (threadId == -1L) DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient) else threadId,
            message,
            System.currentTimeMillis(),
            null,
            -1,
            0,
            false
        )
        smsDatabase.markAsSent(messageId, true)
    }

    /**
     * Media counterpart of the text insert: resolves a -1 thread id from the recipient and the
     * message's distribution type, marks the row sent, then updates the attachments of the new
     * row.
     */
    fun insert(message: OutgoingMediaMessage, threadId: Long) {
        val threadDatabase = DatabaseFactory.getThreadDatabase(context)
        val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
        val attachmentDatabase = DatabaseFactory.getAttachmentDatabase(context)

        val messageId = mmsDatabase.insertMessageOutbox(
            null,
            message,
            if (threadId == -1L) threadDatabase.getThreadIdFor(message.recipient, message.distributionType) else threadId,
            null
        )
        mmsDatabase.markAsSent(messageId, true)

        // Transfer state 0 is written for each attachment the new row owns; a message with no
        // attachments skips the loop.
        for (attachment in attachmentDatabase.getAttachmentsForMessage(messageId)) {
            attachmentDatabase.setTransferState(messageId, attachment, 0)
        }
    }

    /**
     * Stores an incoming media message through the secure inbox insert, with the thread id exactly
     * as given. Attachment transfer states are updated only when the insert returns a result; an
     * absent result gives no message id, so nothing else is touched.
     */
    fun insert(message: IncomingMediaMessage, threadId: Long) {
        val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
        val attachmentDatabase = DatabaseFactory.getAttachmentDatabase(context)

        val insertResult: Optional<MessagingDatabase.InsertResult> = mmsDatabase.insertSecureDecryptedMessageInbox(
            null,
            message,
            threadId
        )

        if (insertResult.isPresent) {
            val messageId = insertResult.get().messageId
            for (attachment in attachmentDatabase.getAttachmentsForMessage(messageId)) {
                attachmentDatabase.setTransferState(messageId, attachment, 0)
            }
        }
    }


    /**
     * Always asks for a retry; whether one happens depends on the job parameters, which the public
     * constructor builds with a single attempt.
     */
    override fun onShouldRetry(e: Exception): Boolean {
        Log.w(TAG, "retry", e)
        return true
    }

    override fun onAdded() {}

    /**
     * Only logs; no cleanup of already inserted messages is attempted.
     */
    override fun onFailure() {
        Log.w(TAG, "failed")
    }

    /**
     * Rebuilds the job from stored Data. Missing values are logged and replaced: a null message
     * becomes an empty string and a null array becomes an empty list, and onRun returns without
     * inserting for either.
     */
    class Factory : Job.Factory<MockDataInsertJob> {
        override fun create(parameters: Job.Parameters, data: Data): MockDataInsertJob {
            val serializedMessage = data
                .getString(KEY_SERIALIZED_MESSAGE)

            if (serializedMessage.isNullOrEmpty()) {
                Log.w(TAG, "Missing ${KEY_SERIALIZED_MESSAGE} in Data; defaulting to empty message.")

            }

            val selectedContacts = data
                .getStringArray(KEY_SELECTED_CONTACT)

            if (selectedContacts == null) {
                Log.w(TAG, "Missing ${KEY_SELECTED_CONTACT} in Data; defaulting to empty contacts list.")
            }

            // Drops null entries from the stored array, e.g. ["a", null] becomes ["a"].
            val contacts =
                selectedContacts
                    ?.filterNotNull()
                    .orEmpty()

            return MockDataInsertJob(
                parameters,
                serializedMessage ?: "",
                 contacts
            )
        }
    }

    /**
     * KEY is what getFactoryKey reports; the two data keys are shared by serialize and
     * Factory.create, so renaming one breaks jobs serialized earlier.
     */
    companion object {
        private const val TAG = "MockDataInsertJob"
        private const val KEY_SERIALIZED_MESSAGE = "serialized_message"
        private const val KEY_SELECTED_CONTACT = "selected_contact"
        private const val KEY = "MockDataInsertJob"
    }

    /**
     * Builds a slide for a uri from its size, file name, content type, dimensions and duration.
     * Uris that PartAuthority treats as local are read through it; any other uri gets only a file
     * name from the content resolver, with the content type left null and the size taken from
     * MediaUtil. The total time taken is logged once at the end.
     */
    private fun getManuallyCalculatedSlideInfo(
        uri: Uri,
        mediaType: AttachmentManager.MediaType,
        inputDimens: Pair<Int, Int>?
    ): Slide {
        val start = System.currentTimeMillis()
        val mediaSize: Long?
        val attachmentFileName: String?
        var attachmentContentType: String? = null
        var dimensions: Pair<Int, Int>?
        var duration = 0.0

        if (PartAuthority.isLocalUri(uri)) {
            mediaSize = PartAuthority.getAttachmentSize(context, uri)
            attachmentFileName = PartAuthority.getAttachmentFileName(context, uri)
            attachmentContentType = PartAuthority.getAttachmentContentType(context, uri)
            duration = PartAuthority.getAttachmentDuration(context, uri)
        } else {
            attachmentFileName = getFileNameFromContentResolverSlide(uri)
            mediaSize = null
        }

        // A null size, as set for non-local uris, is filled in from MediaUtil; local uris keep the
        // size PartAuthority reported.
        val finalMediaSize: Long = mediaSize ?: MediaUtil.getMediaSize(context, uri)
        // Known dimensions are kept unless missing or zero
        dimensions = if (inputDimens == null || inputDimens.first == 0 || inputDimens.second == 0) {
            // For example, given dimensions of 1080 by 0 are discarded and re-read from the uri,
            // while 1080 by 720 are kept.
            MediaUtil.getDimensions(context, attachmentContentType, uri)
        } else {
            inputDimens
        }

        Log.w(TAG, "local slide with size " + finalMediaSize + " took " + (System.currentTimeMillis() - start) + "ms")

        // Duration stays 0.0 unless PartAuthority supplied one for a local uri.
        return mediaType.createSlide(
            context,
            uri,
            attachmentFileName,
            attachmentContentType,
            finalMediaSize,
            dimensions!!.first, dimensions.second,
            null,
            duration,
            null,
            null,
            false,
            "",
            ""
        )
    }

    /**
     * Finds a display name for a content uri, or null when the query returns no cursor or no rows.
     * DISPLAY_NAME is preferred; when it is missing or empty, the TITLE column is used and an
     * extension is appended, taken from the MIME type column or else from the DATA path, e.g.
     * title photo with type image/jpeg can give photo.jpg.
     */
    private fun getFileNameFromContentResolverSlide(uri: Uri): String? {
        val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)

        // use closes the cursor on every return path inside the block.
        cursor?.use {
            if (it.moveToFirst()) {
                var fileName: String? = null
                val nameIndex: Int = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // getColumnIndex returns -1 for a column the cursor lacks, so each index is
                // checked before reading.
                if (nameIndex >= 0) {
                    fileName = it.getString(nameIndex)
                }
                if (fileName.isNullOrEmpty()) {
                    val titleIndex: Int = it.getColumnIndex(MediaStore.MediaColumns.TITLE)
                    val mimeTypeIndex: Int = it.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
                    fileName = if (titleIndex >= 0) it.getString(titleIndex) else fileName
                    val mimeType = if (mimeTypeIndex >= 0) it.getString(mimeTypeIndex) else null
                    var fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                    if (fileExtension.isNullOrEmpty()) {
                        val dataIndex: Int = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                        fileExtension = if (dataIndex >= 0) MimeTypeMap.getFileExtensionFromUrl(it.getString(dataIndex)) else fileExtension
                    }
                    if (!fileExtension.isNullOrEmpty()) {
                        fileName = "$fileName.$fileExtension"
                    }
                }
                return fileName
            } else {
                return null
            }
        }
        return null
    }

    /**
     * Chooses the direction of one generated message: when both directions are enabled it is a
     * fair coin flip, otherwise it follows the incoming flag alone, so with neither flag set every
     * message is outgoing.
     */
    fun getIsIncomingMessageRandomly(incomingMessageInsert: Boolean, outgoingMessageInsert: Boolean): Boolean {
        return if (incomingMessageInsert && outgoingMessageInsert) {
            random.nextBoolean()
        } else {
            incomingMessageInsert
        }
    }

    /**
     * One planned insert: a recipient number, the content fields (generateDebugMessages fills
     * exactly one) and the chosen direction. mediaMessage holds the uri string first and the media
     * type name second.
     */
    data class DebugMessageSendObject(
        val number: String?,
        val textMessage: String?,
        val longMessage: String?,
        val linkMessage: LinkPreview?,
        val mediaMessage: Pair<String, String>?,
        val contactUri: List<Contact>?,
        val place: Place?,
        val isIncomingMessage: Boolean,
    )

    /**
     * Expands the description into entries grouped by kind in a fixed order: text, long text,
     * links, media, contacts, locations. Within a kind, entries are grouped by contact and each
     * contact gets the full count, so a kind yields contacts times count entries; e.g. 2 contacts
     * and a text count of 3 give 6 text entries. Each entry's direction is drawn independently.
     */
    private fun generateDebugMessages(debugMessage: DebugMessage): MutableList<DebugMessageSendObject> {

        val incomingInsert = debugMessage.isIncomingMessageInsert
        val outgoingInsert = debugMessage.isOutgoingMessageInsert

        val messageList = mutableListOf<DebugMessageSendObject>()
        val textMessage = debugMessage.getTextMessage()
        if (!textMessage.isNullOrEmpty()) {
            // Numbered suffixes keep repeated texts distinct, e.g. base Hi with count 3 gives Hi -
            // 1, Hi - 2 and Hi - 3 for each contact.
            selectedContacts.forEach { contact ->
                repeat(debugMessage.getTextMessageCount()) { i ->
                    val msg = "$textMessage - ${i + 1}"
                    messageList.add(
                        DebugMessageSendObject(
                            number = contact,
                            textMessage = msg,
                            longMessage = null,
                            linkMessage = null,
                            mediaMessage = null,
                            contactUri = null,
                            place = null,
                            isIncomingMessage = getIsIncomingMessageRandomly(incomingInsert, outgoingInsert)
                        )
                    )
                }
            }
        }
        /**
         * Long messages reuse the text message as their base and are skipped with a warning when
         * it is empty, even with the long option on.
         */
        if (debugMessage.isLongMessageChecked()) {
            if (!textMessage.isNullOrEmpty()) {
                selectedContacts.forEach { contact ->
                    val sb = StringBuilder()
                    // Appends whole copies while the next one keeps the length under 99999, e.g. a
                    // 5-character base grows to 99995 characters (19999 copies). A base of 99999
                    // characters or more leaves the builder empty.
                    while (sb.length + textMessage.length < 99999) {
                        sb.append(textMessage)
                        if (sb.length >= 100000) {
                            sb.setLength(99999)
                        }
                    }

                    // The padded text is built once per contact and shared by that contact's
                    // copies, which differ only in the - n suffix.
                    repeat(debugMessage.getLongMessageCount()) { i ->
                        messageList.add(
                            DebugMessageSendObject(
                                number = contact,
                                textMessage = null,
                                longMessage = "$sb - ${i + 1}",
                                linkMessage = null,
                                mediaMessage = null,
                                contactUri = null,
                                place = null,
                                isIncomingMessage = getIsIncomingMessageRandomly(incomingInsert, outgoingInsert)
                            )
                        )
                    }
                }
            } else {
                Log.w(TAG, "Long message requested but base text message is empty.")
            }
        }

        /**
         * Every link entry shares this one LinkPreview instance; insertLinkMessage sets its
         * thumbnail on each insert.
         */
        val linkMessage = debugMessage.getLinkMessage()
        if (linkMessage != null) {
            selectedContacts.forEach { contact ->
                repeat(debugMessage.getLinkMessageCount()) { i ->
                    messageList.add(
                        DebugMessageSendObject(
                            number = contact,
                            textMessage = null,
                            longMessage = null,
                            linkMessage = linkMessage,
                            mediaMessage = null,
                            contactUri = null,
                            place = null,
                            isIncomingMessage = getIsIncomingMessageRandomly(incomingInsert, outgoingInsert)
                        )
                    )
                }
            }
        }

        val debugMediaMessages = debugMessage.getDebugMediaMessages()
        if (!debugMediaMessages.isNullOrEmpty()) {
            selectedContacts.forEach { contact ->
                debugMediaMessages.forEach { mediaSpec ->
                    val mediaUriPair = Pair.create(mediaSpec.getMediaUri(), mediaSpec.getMediaType())
                    // The count belongs to each media spec, so each spec is repeated its own
                    // number of times for every contact, with all entries of one spec sharing one
                    // pair.
                    repeat(mediaSpec.getCount()) { _ ->
                        messageList.add(
                        DebugMessageSendObject(
                            number = contact,
                            textMessage = null,
                            longMessage = null,
                            linkMessage = null,
                            mediaMessage = mediaUriPair,
                            contactUri = null,
                            place = null,
                            isIncomingMessage = getIsIncomingMessageRandomly(incomingInsert, outgoingInsert)
                        )
                        )
                    }
                }
            }
        }

        /**
         * The whole contact list goes into each entry, so one message carries every shared
         * contact.
         */
        val contactUri = debugMessage.getContactUri()
        if (!contactUri.isNullOrEmpty()) {
            selectedContacts.forEach { contact ->
                repeat(debugMessage.getContactCount()) { i ->
                    messageList.add(
                        DebugMessageSendObject(
                            number = contact,
                            textMessage = null,
                            longMessage = null,
                            linkMessage = null,
                            mediaMessage = null,
                            contactUri = contactUri,
                            place = null,
                            isIncomingMessage = getIsIncomingMessageRandomly(incomingInsert, outgoingInsert)
                        )
                    )
                }
            }
        }

        /**
         * Location entries follow the same per-contact repetition as the other kinds.
         */
        val location = debugMessage.getLocation()
        if (location != null) {
            selectedContacts.forEach { contact ->
                repeat(debugMessage.getLocationCount()) { i ->
                    messageList.add(
                        DebugMessageSendObject(
                            number = contact,
                            textMessage = null,
                            longMessage = null,
                            linkMessage = null,
                            mediaMessage = null,
                            contactUri = null,
                            place = location,
                            isIncomingMessage = getIsIncomingMessageRandomly(incomingInsert, outgoingInsert)
                        )
                    )
                }
            }
        }
        /**
         * Without the mixed option the list keeps its grouped order, so every entry of one kind is
         * inserted before the next kind begins.
         */
        if (debugMessage.isSendMixedMessage) {
            Collections.shuffle(messageList)
        }
        return messageList
    }
}
