/*
 * Expands a serialized DebugMessage into a list of outgoing test messages and sends them one by
 * one to each selected contact. onRun deserializes the message, generateDebugMessages turns it
 * into a flat list of DebugMessageSendObject entries with one content field set in each, and
 * sendMessages passes every entry to the matching send method. Each send method looks up the
 * recipient and its existing thread, then hands an outgoing message to MessageSender. Link
 * previews get a thumbnail through fetchThumbnail and bitmapToAttachment, and media URIs become
 * slides through getManuallyCalculatedSlideInfo. serialize stores the job under two keys that
 * Factory reads back to rebuild it.
 */
package org.velreno.securesms.jobs

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Pair
import android.webkit.MimeTypeMap

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Collections

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

import org.velreno.securesms.attachments.Attachment
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.components.location.Place
import org.velreno.securesms.contactshare.Contact
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.debugMessages.DebugMessage
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.linkPreview.CallRequestController
import org.velreno.securesms.linkPreview.LinkPreview
import org.velreno.securesms.linkPreview.LinkPreviewRepository
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.AttachmentManager
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.mms.OutgoingSecureMediaMessage
import org.velreno.securesms.mms.PartAuthority
import org.velreno.securesms.mms.Slide
import org.velreno.securesms.mms.SlideDeck
import org.velreno.securesms.providers.BlobProvider
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.sms.OutgoingEncryptedMessage
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.MediaUtil
import org.velreno.securesms.util.OkHttpUtil
import org.whispersystems.libsignal.util.guava.Optional

/**
 * A job that builds debug messages from a serialized [DebugMessage] and sends them to the selected contacts.
 */
class DebugMessageSendJob private constructor(parameters: Job.Parameters, private val serializedMessage: String,selectedContacts : List<String>) :
    BaseJob(parameters) {
    /**
     * toList gives the job its own list, so later changes to the caller's list do not change which
     * contacts are messaged.
     */
    private val selectedContacts: List<String> = selectedContacts.toList()

    override fun getFactoryKey(): String {
        return KEY
    }

    /**
     * The two keys written here must match the ones Factory.create reads, or a persisted job
     * cannot be rebuilt.
     */
    override fun serialize(): Data {
        return Data.Builder().putStringArray("selected_contact",selectedContacts.toTypedArray()).putString("serialized_message", serializedMessage).build()
    }

    @Throws(IOException::class)
    override fun onRun() {
        // The whole batch is generated up front from the deserialized message, so the job sends a
        // fixed list of messages once it starts.
        val message: DebugMessage = DebugMessage.deserialize(serializedMessage)
        sendMessages(generateDebugMessages(message))
    }

    /**
     * Sends the entries in list order and pauses after every 100 sends until the last one leaves
     * the pending state, so a large batch cannot pile up unsent.
     */
    @SuppressLint("LongLogTag")
    private fun sendMessages(debugMessages:List<DebugMessageSendObject>) {
        val startTime = System.currentTimeMillis()
        var messageCounter:Int = 0
        // Holds the id from the most recent send that matched a branch; if an entry matches none,
        // the previous id stays in place for the pending check.
        var messageId:Long = 0
        for (debugMessage:DebugMessageSendObject in debugMessages)
        {
            val startTimeForPerMessage = System.currentTimeMillis()
            // The branches are checked in a fixed order, but each entry from generateDebugMessages
            // sets only one field, so exactly one branch runs for it.
            if (!debugMessage.textMessage.isNullOrEmpty())
            {
                messageId = sendTextMessage(debugMessage.number,debugMessage.textMessage)
            }
            else if (!debugMessage.longMessage.isNullOrEmpty())
            {
                messageId = sendTextMessage(debugMessage.number,debugMessage.longMessage)
            }
            else if (debugMessage.linkMessage != null)
            {
                messageId = sendLinkMessage(debugMessage.number,debugMessage.linkMessage)
            }
            else if (debugMessage.mediaMessage != null)
            {
                messageId = sendMediaMessage(debugMessage.number,debugMessage.mediaMessage)
            }
            else if (!debugMessage.contactUri.isNullOrEmpty())
            {
                messageId = sendContactOrLocationMessage(debugMessage.number,debugMessage.contactUri,null)

            }
            else if (debugMessage.place != null)
            {
                messageId = sendContactOrLocationMessage(debugMessage.number,listOf(),debugMessage.place)
            }
            // Logs how long this single send took, in milliseconds.
            Log.w(TAG,"DebugMessageSendTimePerMessage" + (System.currentTimeMillis() - startTimeForPerMessage))
            try {
                // A 1 ms sleep between sends; if the thread is interrupted, the exception is
                // logged and reported and sending carries on.
                Thread.sleep(1L)
            }
            catch (e:InterruptedException)
            {
                Log.w(TAG,e)
                ExceptionHandlerUtil.captureException(e)
            }
            // Counts sends since the last pending check; it is reset to 0 after each check, so a
            // check follows every 100th send.
            messageCounter++


            if (messageCounter >= 100)
            {
                // A send method returns -1 when it cannot send, so a non-positive id means there
                // is no message to poll and the check is skipped.
                if (messageId <= 0) {
                    Log.w(TAG, "Skipping pending check due to invalid messageId: $messageId")
                } else {
                    val startTimeForPending = System.currentTimeMillis()
                    var waitForDelivery = true

                    // Polls every 2 seconds until the SMS database no longer reports the message
                    // as pending. For example, a message still pending after 180000 ms ends the
                    // whole method, and the remaining entries are never sent.
                    while (waitForDelivery) {
                        // 3 minute timeout for pending check; stops sending the remaining messages
                        if ((System.currentTimeMillis() - startTimeForPending) > 180000) {
                            return
                        }

                        try {
                            Thread.sleep(2000)
                            // Only the last message of the 100-message block is checked, as a sign
                            // that the earlier ones have gone out.
                            waitForDelivery = DatabaseFactory.getSmsDatabase(context).isMessagePending(messageId)
                        } catch (e: InterruptedException) {
                            // An interruption here is reported, and the loop keeps polling until
                            // the message is no longer pending or the timeout is reached.
                            ExceptionHandlerUtil.captureException(Throwable("DebugMessageSendJob Interrupted while thread sleep"))
                        }
                    }
                }
                // Resetting here means the next check comes after another 100 sends, whether or
                // not this check ran.
                messageCounter = 0
            }
        }
        // Logs the total time for the whole batch; it is not logged when the pending check times
        // out and returns early.
        Log.w(TAG,"DebugMessageSendTimeAllMessage" + (System.currentTimeMillis() - startTime))
    }


    /**
     * Sends plain text and returns the value of the chosen MessageSender call, or -1 when the
     * number is null or empty or the message is null.
     */
    fun sendTextMessage(number:String?,message: String?) : Long {
        return if (!number.isNullOrEmpty() && message != null)
        {
            // Uses the existing thread for this recipient if there is one; the id found is passed
            // straight to MessageSender.
            val recipient = Recipient.from(context,Address.fromExternal(context,number),true)
            val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(recipient)
            // The recipient's expiry setting is multiplied by 1000, so a value of 30 becomes
            // 30000.
            val expiresIn = recipient.expireMessages * 1000L

            // Group and email recipients get the text as the body of a media message with an empty
            // slide deck. All other recipients get an OutgoingEncryptedMessage through
            // sendTestMessage.
            if (recipient.isGroupRecipient || recipient.address.isEmail)
            {
                val reply = OutgoingMediaMessage(
                    recipient,
                    SlideDeck(),
                    message,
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
                    DateUtils.getServerTimestamp(context)
                )
                val outgoingMessage: OutgoingSecureMediaMessage = OutgoingSecureMediaMessage(reply)

                MessageSender.send(context, outgoingMessage, threadId, null)

            }
            else
            {
                val reply: OutgoingEncryptedMessage = OutgoingEncryptedMessage(recipient, message, expiresIn, false)
                MessageSender.sendTestMessage(context, reply, threadId, null)

            }
        }else
        {
            // The early -1 lets sendMessages skip the pending check for this entry.
            return -1
        }
    }

    /**
     * Manually send media message
     */
    fun sendMediaMessage(number: String?, mediaMessage:Pair<String,String>?):Long {
        // Sends one attachment built from the pair, whose first value is the URI string and whose
        // second is the media type name. It returns -1 for an empty number, an unknown type or an
        // IOException while building the slide.
        if (!number.isNullOrEmpty())
        {
            val slideType: AttachmentManager.MediaType?
            val media = Uri.parse(mediaMessage?.first)
            val recipient = Recipient.from(context, Address.fromExternal(context,number), true)
            val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(recipient)
            val expiresIn = recipient.expireMessages * 1000L
            try {
                // When MediaType.from returns null the send stops here, before any slide is built.
                slideType = AttachmentManager.MediaType.from(mediaMessage?.second)
                if(slideType == null)
                {
                    Log.w(TAG,"Unknown media type: " + mediaMessage?.second)
                    return -1
                }
                // No dimensions are passed, so getManuallyCalculatedSlideInfo looks them up from
                // the content itself.
                val getManuallyCalculatedSlideInfo = getManuallyCalculatedSlideInfo(media!!,slideType,null)

                val slideDeck: SlideDeck = SlideDeck(getManuallyCalculatedSlideInfo)

                // The body is an empty string because the slide deck carries the content.
                val reply = OutgoingMediaMessage(
                    recipient, slideDeck, "", System.currentTimeMillis(), -1,
                    expiresIn, 2, null,
                    false, null, listOf(), null, false, false, null,
                    listOf(), listOf(), false, DateUtils.getServerTimestamp(context)
                )
                val outgoingMessage = OutgoingSecureMediaMessage(reply)

                return MessageSender.send(context, outgoingMessage, threadId, null)
            } catch (ioe: IOException) {
                Log.w(TAG, ioe)
                ExceptionHandlerUtil.captureException(ioe)
                return -1
            }
        }else{
            return -1
        }
    }

    /**
     * Manually send link message
     */
    fun sendLinkMessage(number: String?, linkMessage:LinkPreview?):Long {
        // Sends a message that carries the given link preview and an empty slide deck, and returns
        // the MessageSender result, or -1 for an empty number.
        val threadId: Long
        if (!number.isNullOrEmpty())
        {
            val recipient = Recipient.from(context, Address.fromExternal(context, number), true)
            threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(recipient)
            val expiresIn = recipient.expireMessages * 1000L
            val linkPreviews: MutableList<LinkPreview> =
                ArrayList<LinkPreview>()

            // generateDebugMessages puts the same LinkPreview object in every link entry, so each
            // send downloads the thumbnail again and overwrites it on that shared object.
            val url = linkMessage!!.imageUrl
            if (!url.isNullOrEmpty()) {
                // fetchThumbnail returns Optional.absent() when the download or decoding fails, so
                // the preview is still sent, just without an image.
                linkMessage.thumbnail = fetchThumbnail(url)
            } else {
                Log.w(TAG, "Link preview imageUrl is empty, skipping thumbnail fetch.")
            }

            // The preview list holds only this one preview.
            linkPreviews.add(linkMessage)

            val reply = OutgoingMediaMessage(
                recipient, SlideDeck(), "", System.currentTimeMillis(),
                -1, expiresIn, 2, null,
                false,  null,  emptyList(),  null, true,  false,  null,  emptyList(), linkPreviews,
                false,  DateUtils.getServerTimestamp(context)
            )
            val outgoingMessage = OutgoingSecureMediaMessage(reply)
            return MessageSender.send(context, outgoingMessage, threadId, null)
        }else{
            return -1
        }

    }

    /**
     * Manually send contact or location message
     */
    fun sendContactOrLocationMessage(number: String?,contactUri: List<Contact>?, place:Place?):Long {
        // Sends shared contacts or a location in a media message with an empty body. sendMessages
        // passes either a contact list with a null place, or an empty list with a place.
        if (!number.isNullOrEmpty())
        {
            val recipient = Recipient.from(context, Address.fromExternal(context,number), true)
            val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(recipient)
            val expiresIn = recipient.expireMessages * 1000L

            val reply = OutgoingMediaMessage(
                recipient, SlideDeck(), "", System.currentTimeMillis(), -1,
                expiresIn, 2, null,
                false, null, contactUri, place, false, false, null,
                listOf(), listOf(), false, DateUtils.getServerTimestamp(context)
            )
            val outgoingMessage = OutgoingSecureMediaMessage(reply)
            return MessageSender.send(context, outgoingMessage, threadId, null)
        }else{
            return -1
        }
    }

    /**
     * Returning false means a failed run is never retried; with max attempts set to 1 in the
     * constructor, the job runs once.
     */
    override fun onShouldRetry(exception: Exception): Boolean {
        Log.w(TAG,"retry")
        return false
    }

    /**
     * Failure is only logged; messages already sent stay sent.
     */
    override fun onFailure() {
        Log.w(TAG,"failed")
    }

    @Throws(IOException::class)
    fun getManuallyCalculatedSlideInfo(uri:Uri, mediaType: AttachmentManager.MediaType, inputDimens:Pair<Int, Int>?): Slide {
        val start = System.currentTimeMillis()
        val size: Long?
        val fileName: String?
        val mimeType: String?
        val duration: Double

        if (PartAuthority.isLocalUri(uri)) {
            size = PartAuthority.getAttachmentSize(context, uri)
            fileName = PartAuthority.getAttachmentFileName(context, uri)
            mimeType = PartAuthority.getAttachmentContentType(context, uri)
            duration = PartAuthority.getAttachmentDuration(context, uri)
        } else {
            // For URIs that are not local, size is left null here and measured below through
            // MediaUtil.getMediaSize.
            fileName = getFileNameFromContentResolverSlide(uri)
            size = null
            duration = 0.0
            mimeType = null
        }

        var sizeVal = size ?: MediaUtil.getMediaSize(context, uri)
        var width = 0
        var height = 0

        // Given dimensions are used only when both are non-zero. For example, (0, 480) falls
        // through to MediaUtil.getDimensions, and a null result there gives 0 by 0.
        if (inputDimens != null && (inputDimens.first != 0) && (inputDimens.second != 0)) {
            width = inputDimens.first
            height = inputDimens.second
        } else {
            val dimensions = MediaUtil.getDimensions(context, mimeType, uri)
            width = dimensions?.first ?: 0
            height = dimensions?.second ?: 0
        }
        val elapsed = System.currentTimeMillis() - start
        Log.w(TAG, "local slide with size $sizeVal took ${elapsed}ms")

        // The slide type decides which slide subclass createSlide produces; the measured name,
        // type, size, dimensions and duration are passed through unchanged.
        val slide = mediaType.createSlide(context, uri, fileName, mimeType, sizeVal, width, height, null, duration, null, null, false, "", "")
        return slide
    }

    /**
     * Returns the display name of the first row, or null if the query gives no cursor or no rows.
     * The cursor is closed by use.
     */
    fun getFileNameFromContentResolverSlide(uri: Uri): String? {
        return context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no display name column.
                var filename = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))

                // When the display name is empty, the name falls back to the title column and gets
                // an extension added.
                if (TextUtils.isEmpty(filename)) {
                    val titleIndex = cursor.getColumnIndex("title")

                    if (titleIndex != -1) {
                        filename = cursor.getString(titleIndex)
                    }

                    val mimeIndex = cursor.getColumnIndex("mime_type")
                    val mimeType = if (mimeIndex != -1) cursor.getString(mimeIndex) else null
                    // The extension comes first from the row's MIME type. For example, video/mp4
                    // maps to mp4, so a title of clip becomes clip.mp4.
                    var extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)

                    if (TextUtils.isEmpty(extension)) {
                        // Falls back to the extension of the DATA file path; this column lookup
                        // also throws if the column is missing.
                        val dataPathIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                        extension = MimeTypeMap.getFileExtensionFromUrl(cursor.getString(dataPathIndex))
                    }

                    if (!TextUtils.isEmpty(extension)) {
                        filename = "$filename.$extension"
                    }
                }
                filename
            } else {
                null
            }
        }
    }

    /**
     * Builds the send list contact by contact for each kind of content, in a fixed order: text,
     * long text, link, media, contacts, location. The list is shuffled if mixed sending is on, and
     * a closing text per contact can be added last.
     */
    fun generateDebugMessages(message:DebugMessage) : List<DebugMessageSendObject>
    {
        val debugMessageSendObjects : MutableList<DebugMessageSendObject> = mutableListOf()
        if (!message.textMessage.isNullOrEmpty())
        {
            for (number in selectedContacts!!)
            {
                // The range 1..count numbers the copies from 1, so a count of 3 gives the suffixes
                // " - 1" to " - 3"; a count of 0 adds nothing.
                for (i in 1..message.textMessageCount)
                {
                    debugMessageSendObjects.add(DebugMessageSendObject(number, message.textMessage!! + " - " + i, null, null, null, null,null))
                }
            }
        }
        // Long messages are built by repeating textMessage, so they are skipped when that text is
        // empty even if the option is checked.
        if (message.isLongMessageChecked)
        {
            for (number in selectedContacts!!)
            {
                val baseText = message.textMessage
                if (baseText.isNullOrEmpty()) {
                    Log.w(TAG, "Long message requested but base text is empty; skipping.")
                } else {
                    // build a long message
                    var longBuilder = StringBuilder()
                    // Appends the base text while the next copy still keeps the total under 99999
                    // characters. For a 10-character base this stops at 99990 characters, after
                    // 9999 copies.
                    while (longBuilder.length + baseText.length < 99999) {
                        longBuilder.append(baseText)
                        // keep the message below 100000 characters
                        if (longBuilder.length >= 100_000) {
                            longBuilder = StringBuilder(longBuilder.substring(0, 99999))
                        }
                    }
                    val longMsg = longBuilder.toString()

                    // Every copy shares the same long text and differs only in its " - i" suffix.
                    for (i in 1..message.longMessageCount) {
                        debugMessageSendObjects.add(DebugMessageSendObject(number, null, longMsg + " - " + i, null, null, null,null))
                    }
                }
            }
        }
        if (message.linkMessage != null)
        {
            for (number in selectedContacts!!)
            {
                // The range 0..<count adds count identical entries, all holding the same
                // LinkPreview object.
                for (i in 0..<message.linkMessageCount)
                {
                    debugMessageSendObjects.add(DebugMessageSendObject(number, null, null, message.linkMessage!!, null, null,null))
                }
            }
        }
        if (!message.debugMediaMessages.isNullOrEmpty())
        {
            for (number in selectedContacts!!)
            {
                for (mediaMessage in message.debugMediaMessages!!)
                {
                    // Each media item becomes a (URI, type) pair, which sendMediaMessage later
                    // parses back into a URI and a MediaType.
                    val mediaMessageObject:Pair<String, String> = Pair(mediaMessage.mediaUri,mediaMessage.mediaType)
                    for (i in 0..<mediaMessage.count)
                    {
                        debugMessageSendObjects.add(DebugMessageSendObject(number, null, null, null, mediaMessageObject, null,null))
                    }
                }
            }
        }
        if (!message.contactUri.isNullOrEmpty())
        {
            for (number in selectedContacts!!)
            {
                for (i in 0..<message.contactCount)
                {
                    // Every entry carries the whole contact list, so one message shares all the
                    // listed contacts.
                    debugMessageSendObjects.add(DebugMessageSendObject(number, null, null, null, null, message.contactUri!!, null))
                }
            }
        }
        if (message.location != null)
        {
            for (number in selectedContacts!!) {
                for (i in 0..<message.locationCount) {
                    debugMessageSendObjects.add(DebugMessageSendObject(number, null, null, null, null, null, message.location))
                }
            }
        }
        // Shuffling happens before the closing messages are added, so those stay at the end of the
        // list.
        if (message.isSendMixedMessage)
        {
            // Shuffle the messages
            Collections.shuffle(debugMessageSendObjects)
        }
        if (message.isVerifyMessageReceived)
        {
            for (number in selectedContacts!!)
            {
                // Adds one fixed text message per contact as the last send, after all the test
                // messages.
                debugMessageSendObjects.add(DebugMessageSendObject(number, "Test mesajı gönderimi tamamlanmıştır.", null, null, null, null,null))
            }

        }

        return debugMessageSendObjects
    }

    fun fetchThumbnail(imageUrl: String): Optional<Attachment> {
        // The request runs synchronously on the job's thread, using the app's shared OkHttp
        // client.
        val call: Call = client.newCall(Request.Builder().url(imageUrl).build())
        var result: Optional<Attachment> = Optional.absent()
        val callRequestController = CallRequestController(call)

        try {
            call.execute().use { response ->
                if (!response.isSuccessful || response.body == null) return Optional.absent()
                val body: ResponseBody = response.body!!
                val stream = body.byteStream()
                callRequestController.setStream(stream)

                val maxSize = LinkPreviewRepository.FAILSAFE_MAX_IMAGE_SIZE
                // Reads the body with FAILSAFE_MAX_IMAGE_SIZE as the limit passed to
                // OkHttpUtil.readAsBytes.
                val data: ByteArray = OkHttpUtil.readAsBytes(stream, maxSize)
                // decodeByteArray returns null for bytes it cannot decode, which
                // bitmapToAttachment turns into Optional.absent().
                val bitmap: Bitmap? = BitmapFactory.decodeByteArray(data, 0, data.size)

                result = bitmapToAttachment(bitmap)
                // The bitmap is recycled only after bitmapToAttachment has compressed it, since
                // its pixels are not needed after that.
                bitmap?.recycle()
            }
        } catch (e: IOException) {
            Log.w(TAG, "Exception during link preview image retrieval.", e)
            // Cancelling through the controller stops the call and the stream it was given.
            callRequestController.cancel()
        }

        return result
    }

    /**
     * Turns a bitmap into a JPEG attachment stored as an in-memory blob, or gives
     * Optional.absent() for a null bitmap.
     */
    fun bitmapToAttachment(bitmap: Bitmap?): Optional<Attachment> {
        if(bitmap == null)
        {
            return Optional.absent()
        }
        else
        {
            val baos: ByteArrayOutputStream = ByteArrayOutputStream()
            // Compresses at quality 80; the attachment size is the length of the compressed bytes,
            // not of the bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            val bytes: ByteArray = baos.toByteArray()
            // The blob lasts only for this session in memory, and its URI is used as both URI
            // arguments of the attachment.
            val uri: Uri = BlobProvider.getInstance().forData(bytes).createForSingleSessionInMemory()
            return Optional.of<Attachment>(
                UriAttachment(
                    uri,
                    uri,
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
                    null
                )
            )
        }

    }

    override fun onAdded() {}

    /**
     * Rebuilds the job from the Data written by serialize and throws IllegalArgumentException if
     * either key is missing.
     */
    class Factory : Job.Factory<DebugMessageSendJob> {
        override fun create(parameters: Job.Parameters, data: Data): DebugMessageSendJob {
            val string = data.getString("serialized_message") ?: throw IllegalArgumentException("Missing SERIALIZED_MESSAGE")
            val stringArray = data.getStringArray("selected_contact") ?: throw IllegalArgumentException("Missing SELECTED_CONTACT")
            val listOfStrings = stringArray.toList()
            return DebugMessageSendJob(parameters, string, listOfStrings)
        }
    }

    companion object {
        private const val KEY: String = "DebugMessageSendJob"
        private const val TAG: String = "DebugMessageSendJob"
    }

    /**
     * All instances share one queue with at most one instance and one attempt, and they wait for
     * the network constraint before running.
     */
    constructor(serializedMessage: String, selectedContacts: List<String>) : this(Job.Parameters.Builder().setQueue("DebugMessageSendJob").setMaxInstances(1).setMaxAttempts(1).addConstraint(
        "NetworkConstraint").build(),serializedMessage,selectedContacts)

    /**
     * One message to send. generateDebugMessages fills number and exactly one content field, and
     * sendMessages picks the send method from which field is set.
     */
    data class DebugMessageSendObject (
        val number: String?,
        val textMessage:String?,
        val longMessage:String?,
        val linkMessage: LinkPreview?,
        val mediaMessage: Pair<String,String>?,
        val contactUri: List<Contact>?,
        val place: Place?,
    )
    
    /**
     * Used only by fetchThumbnail, when the job runs.
     */
    private val client: OkHttpClient = ApplicationDependencies.getOkHttpClient()
}
