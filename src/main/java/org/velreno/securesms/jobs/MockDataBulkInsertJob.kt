/*
 * Builds batches of fake chat messages from a serialized debug description and writes them
 * straight into the local SMS and MMS databases for each chosen contact, as a background job.
 * onRun deserializes the DebugMessage and generateDebugMessages expands it into a flat list of
 * DebugMessageSendObject entries. insertBulkMessages then routes each entry through one of the
 * insert*Message builders into four pending lists per recipient. Those lists are written to the
 * databases whenever one reaches the batch size, and once more after each recipient.
 * generateDebugMessages must run before any insert, because it sets the batch size and direction
 * flags that the later steps read.
 */
package org.velreno.securesms.jobs

import android.annotation.SuppressLint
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
import org.velreno.securesms.mms.AttachmentManager.MediaType
import org.velreno.securesms.mms.IncomingMediaMessage
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.mms.OutgoingSecureMediaMessage
import org.velreno.securesms.mms.PartAuthority
import org.velreno.securesms.mms.SendMediaMessage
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
 * Factory uses this private constructor to rebuild the job from saved Data; the public constructor
 * below supplies the default parameters.
 */
class MockDataBulkInsertJob private constructor(
  parameters: Parameters,
  private val serializedMessage: String,
  selectedContacts: List<String>
) : BaseJob(parameters) {

  /**
   * Shared OkHttp client, used only by fetchThumbnail to download link preview images.
   */
  private val client = ApplicationDependencies.getOkHttpClient()
  /**
   * toList makes a copy, so later changes to the caller's list do not change which contacts are
   * processed or what serialize writes.
   */
  private val selectedContacts: List<String> = selectedContacts.toList()
  /**
   * Source of the coin flips in getIsIncomingMessageRandomly.
   */
  private val random = Random()

  /**
   * The batch size and the two direction flags keep these defaults until generateDebugMessages
   * copies them from the DebugMessage, so insertBulkMessages and getIsIncomingMessageRandomly must
   * run after it.
   */
  private var bulkMessageCount = 0
  private var isIncomingMessage = false
  private var isOutgoingMessage = false


  /**
   * These jobs go on their own queue, with at most one instance and a single attempt. The network
   * constraint matters for link messages, whose thumbnails fetchThumbnail downloads.
   */
  constructor(serializedMessage: String, selectedContacts: List<String>) :
    this(
      parameters = Parameters.Builder()
        .setQueue("MockDataBulkInsertJob")
        .setMaxInstances(1)
        .setMaxAttempts(1)
        .addConstraint("NetworkConstraint")
        .build(),
      serializedMessage = serializedMessage,
      selectedContacts = selectedContacts
    )

  /**
   * Factory.create reads back the same two keys written here, so renaming a key on one side only
   * would restore the job with empty values.
   */
  override fun serialize(): Data {
    return Data.Builder()
      .putStringArray("selected_contact", selectedContacts.toTypedArray())
      .putString("serialized_message", serializedMessage)
      .build()
  }

  override fun getFactoryKey(): String {
    return "MockDataBulkInsertJob"
  }

  override fun onAdded() {}

  /**
   * Stops early on blank input, because Factory turns missing Data into an empty string or an
   * empty list instead of failing.
   */
  override fun onRun() {
    if (serializedMessage.isBlank()) {
      Log.w(TAG, "Missing serialized debug message; skipping insert.")
      return
    }

    if (selectedContacts.isEmpty()) {
      Log.w(TAG, "No selected contacts; nothing to insert.")
      return
    }

    // The full list of send objects is built once and then replayed for every contact.
    val debugMessage = DebugMessage.deserialize(serializedMessage)
    val sendObjects = generateDebugMessages(debugMessage)

    insertBulkMessages(sendObjects)
  }

  @SuppressLint("LongLogTag")
  fun insertBulkMessages(sendObjects: List<DebugMessageSendObject>) {
    val smsDatabase = DatabaseFactory.getSmsDatabase(context)

    val bulkInsertTimeAllInsert = System.currentTimeMillis()

    val outgoingTextMessages = mutableListOf<OutgoingTextMessage>()
    val outgoingMediaMessages = mutableListOf<OutgoingMediaMessage>()
    val incomingTextMessages = mutableListOf<IncomingTextMessage>()
    val incomingMediaMessages = mutableListOf<IncomingMediaMessage>()
    // Example: a bulkMessageCount of 50 with 120 outgoing texts per contact writes at 50 and 100
    // inside the loop, then writes the last 20 after it. coerceAtLeast keeps the threshold at 1 or
    // more.
    val flushThreshold = bulkMessageCount.coerceAtLeast(1)

    selectedContacts.forEach { selectedContact ->
      if (selectedContact.isBlank()) {
        Log.w(TAG, "Skipping empty recipient number.")
        return@forEach
      }

      val recipient = Recipient.from(context, Address.fromExternal(context, selectedContact), true)
      // Looked up once per contact and passed to every write for that contact. The outgoing insert
      // helpers resolve a thread themselves when this is -1.
      val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(recipient)

      val bulkInsertTimePerRecipient = System.currentTimeMillis()


      sendObjects.forEach { sendObject ->
        val bulkInsertTimePerInsert = System.currentTimeMillis()

        // Branches are tried in order and the first match wins. generateDebugMessages fills one
        // payload per object; an object whose payload is null or empty matches no branch and adds
        // no message.
        when {
            // Text message check
            sendObject.textMessage != null && !sendObject.textMessage.isEmpty()
            ->
            {
                insertTextMessage(
            recipient,
            sendObject.textMessage,
            sendObject.isIncomingMessage,
            incomingMediaMessages,
            incomingTextMessages,
            outgoingMediaMessages,
            outgoingTextMessages
              )
            }
            // Long message check
            sendObject.longMessage != null && !sendObject.longMessage.isEmpty() ->
            {
                insertTextMessage(
              recipient,
              sendObject.longMessage,
              sendObject.isIncomingMessage,
              incomingMediaMessages,
              incomingTextMessages,
              outgoingMediaMessages,
              outgoingTextMessages
                )
            }
            // Link message check
            sendObject.linkMessage != null -> insertLinkMessage(
            recipient,
            sendObject.linkMessage,
            sendObject.isIncomingMessage,
            incomingMediaMessages,
            outgoingMediaMessages
              )
            // Media check
            sendObject.mediaMessage != null -> insertMediaMessage(
            recipient,
            sendObject.mediaMessage,
            sendObject.isIncomingMessage,
            incomingMediaMessages,
            outgoingMediaMessages
              )
            // Contact message check
            sendObject.contactUri != null && !sendObject.contactUri.isEmpty() ->
            {
                insertContactOrLocationMessage(
            recipient,
            sendObject.contactUri!!,
          null,
          sendObject.isIncomingMessage,
          incomingMediaMessages,
          outgoingMediaMessages
                )
            }
            // Location message check
            sendObject.place != null -> insertContactOrLocationMessage(
            recipient,
            emptyList(),
            sendObject.place,
            sendObject.isIncomingMessage,
            incomingMediaMessages,
            outgoingMediaMessages
              )
        }

        // The size checks run after every object, so a list never grows past flushThreshold before
        // it is written.
        if (outgoingTextMessages.size >= flushThreshold) {
          insertOutgoingTextMessages(recipient, outgoingTextMessages, threadId)
          outgoingTextMessages.clear()
                    Log.w(
            TAG,
            "DebugMessageBulkInsertTimePerInsert: ${System.currentTimeMillis() - bulkInsertTimePerInsert}"
                    )
        }
        if (outgoingMediaMessages.size >= flushThreshold) {
          insertOutgoingMediaMessages(recipient, outgoingMediaMessages, threadId)
          outgoingMediaMessages.clear()
                    Log.w(
            TAG,
            "DebugMessageBulkInsertTimePerInsert: ${System.currentTimeMillis() - bulkInsertTimePerInsert}"
                    )
        }
        if (incomingTextMessages.size >= flushThreshold) {
          // Unlike the other three lists, incoming texts are written without a recipient or thread
          // id; the call takes the list and fixed arguments only.
          smsDatabase.insertDebugMessagesInbox(incomingTextMessages, 20L, false, false)
          incomingTextMessages.clear()
                    Log.w(
            TAG,
            "DebugMessageBulkInsertTimePerInsert: ${System.currentTimeMillis() - bulkInsertTimePerInsert}"
                    )
        }
        if (incomingMediaMessages.size >= flushThreshold) {
                    insertIncomingMediaMessages(incomingMediaMessages, threadId)
          incomingMediaMessages.clear()
                    Log.w(
            TAG,
            "DebugMessageBulkInsertTimePerInsert: ${System.currentTimeMillis() - bulkInsertTimePerInsert}"
                    )
        }

                Log.w(
          TAG,
          "DebugMessageBulkInsertTimePerInsert: ${System.currentTimeMillis() - bulkInsertTimePerInsert}"
                )
      }

      // The final writes for this contact take the remainder below the threshold, so the next
      // contact starts with four empty lists.
      if (outgoingTextMessages.isNotEmpty()) {
        insertOutgoingTextMessages(recipient, outgoingTextMessages, threadId)
        outgoingTextMessages.clear()
      }
      if (outgoingMediaMessages.isNotEmpty()) {
        insertOutgoingMediaMessages(recipient, outgoingMediaMessages, threadId)
        outgoingMediaMessages.clear()
      }
      if (incomingTextMessages.isNotEmpty()) {
        smsDatabase.insertDebugMessagesInbox(incomingTextMessages, 20L, false, false)
        incomingTextMessages.clear()
      }
      if (incomingMediaMessages.isNotEmpty()) {
        insertIncomingMediaMessages(incomingMediaMessages, threadId)
        incomingMediaMessages.clear()
      }

            Log.w(
        TAG,
        "DebugMessageBulkInsertTimePerRecipient: ${System.currentTimeMillis() - bulkInsertTimePerRecipient}"
            )
    }

        Log.w(
      TAG,
      "DebugMessageBulkInsertTimeAllInsert: ${System.currentTimeMillis() - bulkInsertTimeAllInsert}"
        )
  }

  /**
   * Turns one body into a pending message. Incoming bodies become encrypted incoming texts, or
   * incoming media messages for group or email recipients. Outgoing bodies become encrypted
   * outgoing texts, or secure media messages with an empty slide deck for groups and email. A null
   * or empty body adds nothing.
   */
  fun insertTextMessage(
    recipient: Recipient,
    body: String?,
    isIncoming: Boolean,
    incomingMediaMessages: MutableList<IncomingMediaMessage>,
    incomingTextMessages: MutableList<IncomingTextMessage>,
    outgoingMediaMessages: MutableList<OutgoingMediaMessage>,
    outgoingTextMessages: MutableList<OutgoingTextMessage>
  ) {
    if (body.isNullOrEmpty()) {
      Log.w(TAG, "Skipping empty text body for ${recipient.address}.")
      return
    }

    // expireMessages is multiplied by 1000, so a setting of 30 gives 30000.
    val expiresIn = recipient.expireMessages * 1000L
    if (isIncoming) {
      if (recipient.isGroupRecipient || recipient.address.isEmail) {
        incomingMediaMessages += IncomingMediaMessage(
          recipient.address,
          Optional.absent(),
          body,
          System.currentTimeMillis(),
          emptyList(),
          -1,
          expiresIn,
          false,
          false,
          0,
          null,
          false
        )
      } else {
        val message = IncomingTextMessage(
          recipient.address, 1, System.currentTimeMillis(), body, Optional.absent(), expiresIn, "", System.currentTimeMillis(), false, false
        )
        // The plain IncomingTextMessage is wrapped together with the same body, so it is queued as
        // an encrypted incoming message.
        incomingTextMessages += IncomingEncryptedMessage(message, body)
      }
    } else if (!recipient.isGroupRecipient && !recipient.address.isEmail) {
      outgoingTextMessages += OutgoingEncryptedMessage(recipient, body, expiresIn, false)
    } else {
      val message = OutgoingMediaMessage(
        recipient,
        SlideDeck(),
        body,
        System.currentTimeMillis(),
        -1,
        expiresIn,
        2,
        null,
        false,
          null,
        emptyList(),
        null,
        false,
        false,
        null,
        emptyList(),
        emptyList(),
        false,
        DateUtils.getServerTimestamp(context)
      )
      outgoingMediaMessages += OutgoingSecureMediaMessage(message)
    }

        // Reached only after a message was queued; the empty-body return above skips the pause.
        sleepBriefly()

  }

  /**
   * Builds a one-slide deck from the Pair's first value, a uri string, and its second, a media
   * type name. It then queues an incoming or outgoing secure media message with an empty body.
   */
  fun insertMediaMessage(
    recipient: Recipient,
    mediaMessage: Pair<String, String>?,
    isIncoming: Boolean,
    incomingMediaMessages: MutableList<IncomingMediaMessage>,
    outgoingMediaMessages: MutableList<OutgoingMediaMessage>
  ) {
    val uriValue = mediaMessage?.first
    if (mediaMessage == null) {
      Log.w(TAG, "Skipping media message with empty uri for ${recipient.address}.")
      return
    }

    if (uriValue == null || uriValue.isBlank()) {
      Log.w(TAG, "Skipping media message with empty uri for ${recipient.address}.")
      return
    }

    val uri = Uri.parse(uriValue)

    val expiresIn = recipient.expireMessages * 1000L

    try {
      val mediaTypeString = mediaMessage.second
      // A type name that MediaType.from does not recognise falls back to DOCUMENT instead of
      // dropping the message.
      var mediaType = MediaType.from(mediaTypeString)
      if (mediaType == null) {
        Log.w(TAG, "Unknown media type '$mediaTypeString', defaulting to DOCUMENT.")
        mediaType = MediaType.DOCUMENT
      }
      // Size, name, MIME type and dimensions are worked out from the uri itself rather than
      // supplied by the caller.
      val slide = getManuallyCalculatedSlideInfo(uri, mediaType, null)
      val slideDeck = SlideDeck(slide)

      if (isIncoming) {
        incomingMediaMessages += IncomingMediaMessage(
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
      } else {
        val message = OutgoingMediaMessage(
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
          emptyList(),
          null,
          false,
          false,
          null,
          emptyList(),
          emptyList(),
          false,
          DateUtils.getServerTimestamp(context)
        )
        outgoingMediaMessages += OutgoingSecureMediaMessage(message)
      }
    } catch (e: IOException) {
      Log.w(TAG, e)
      ExceptionHandlerUtil.captureException(e)
    }

        sleepBriefly()
  }

  /**
   * Attaches a freshly downloaded thumbnail to the given LinkPreview and queues a message that
   * carries only that preview, with an empty body and no slides.
   */
  fun insertLinkMessage(
    recipient: Recipient,
    linkPreview: LinkPreview,
    isIncoming: Boolean,
    incomingMediaMessages: MutableList<IncomingMediaMessage>,
    outgoingMediaMessages: MutableList<OutgoingMediaMessage>
  ) {
    val expiresIn = recipient.expireMessages * 1000L
    val linkPreviews = ArrayList<LinkPreview>(1)
    // A blocking network request runs on the job thread for every link object and every contact. A
    // failed download leaves the preview without a thumbnail instead of dropping the message.
    val thumbnailAttachment = fetchThumbnail(linkPreview.imageUrl)

    // generateDebugMessages hands the same LinkPreview instance to every link object, so each call
    // sets the thumbnail on that one shared object.
    linkPreview.setThumbnail(thumbnailAttachment)
    linkPreviews += linkPreview

    val slideDeck = SlideDeck()

    if (isIncoming) {
      incomingMediaMessages += IncomingMediaMessage(
        recipient.address,
        System.currentTimeMillis(),
        -1,
        expiresIn,
        false,
        false,
        Optional.absent(),
        Optional.of(""),
        Optional.absent(),
        Optional.absent(),
        Optional.absent(),
        Optional.absent(),
        Optional.absent(),
        "",
        Optional.absent(),
        Optional.of(linkPreviews),
        0,
        false,
        false
      )
    } else {
      val message = OutgoingMediaMessage(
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
        emptyList(),
        null,
        true,
        false,
        null,
        emptyList(),
        linkPreviews,
        false,
        DateUtils.getServerTimestamp(context)
      )
      outgoingMediaMessages += OutgoingSecureMediaMessage(message)
    }
    sleepBriefly()
  }

  /**
   * Returns absent for a blank url, a url OkHttp rejects, a non-success response, a missing body
   * or an IOException. Otherwise it reads the image bytes, decodes them and re-encodes the bitmap
   * as a JPEG attachment.
   */
  private fun fetchThumbnail(imageUrl: String?): Optional<Attachment> {

    if (imageUrl.isNullOrBlank()) {
      return Optional.absent()
    }

    val request: Request = try {
      Request.Builder().url(imageUrl).build()
    } catch (e: IllegalArgumentException) {
      Log.w(TAG, "Invalid image url for link preview: $imageUrl", e)
      return Optional.absent()
    }

    val call = client.newCall(request)
    // Wraps the call so that it can be cancelled if reading fails.
    val callController = CallRequestController(call)

    try {
      val response = call.execute()
      response.use { result ->
        val body = result.body
        if (!result.isSuccessful || body == null) {
          return Optional.absent()
        }

        return body.byteStream().use { inputStream ->
          callController.setStream(inputStream)

          // FAILSAFE_MAX_IMAGE_SIZE is passed as the limit on how much of the stream readAsBytes
          // takes.
          val bytes = OkHttpUtil.readAsBytes(inputStream, LinkPreviewRepository.FAILSAFE_MAX_IMAGE_SIZE)
          // decodeByteArray returns null for bytes that are not a decodable image, and
          // bitmapToAttachment turns that null into absent.
          val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

          val attachment = bitmapToAttachment(bitmap)
          // Recycled only after bitmapToAttachment has compressed the pixels into bytes; the
          // attachment holds those bytes, not the bitmap.
          bitmap?.recycle()
          attachment
        }
      }
    } catch (e: IOException) {
      Log.w(TAG, "Exception during link preview image retrieval.", e)
      callController.cancel()
    }

    return Optional.absent()
  }

  /**
   * Compresses the bitmap as JPEG at quality 80 and stores the bytes in an in-memory
   * single-session blob. The attachment records that blob uri, the byte count, and the bitmap's
   * width and height.
   */
  private fun bitmapToAttachment(bitmap: Bitmap?): Optional<Attachment> {
    if (bitmap == null) {
      return Optional.absent()
    }

    val byteArray = ByteArrayOutputStream().use { outputStream ->
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
      outputStream.toByteArray()
    }
    val uri = BlobProvider.getInstance().forData(byteArray).createForSingleSessionInMemory()
    return Optional.of(UriAttachment(uri, uri, "image/jpeg", 0, byteArray.size.toLong(), bitmap.width, bitmap.height, null, null, false, false, 0.0, null, null, false, null, false, null, null, null))
  }

  /**
   * Queues a message that carries either contact shares or a place. For incoming messages, a
   * non-empty contact list takes precedence and the place is used otherwise. Outgoing messages
   * pass both through as given, with a null contact list replaced by an empty one.
   */
  fun insertContactOrLocationMessage(
    recipient: Recipient,
    contactShares: List<Contact>?,
    place: Place?,
    isIncoming: Boolean,
    incomingMediaMessages: MutableList<IncomingMediaMessage>,
    outgoingMediaMessages: MutableList<OutgoingMediaMessage>
  ) {
    val expiresIn = recipient.expireMessages * 1000L

    if (isIncoming) {
      incomingMediaMessages += if (!contactShares.isNullOrEmpty()) {
        IncomingMediaMessage(
          recipient.address,
          System.currentTimeMillis(),
          -1,
          expiresIn,
          false,
          false,
          Optional.absent(),
          Optional.of(""),
          Optional.absent(),
          Optional.absent(),
          Optional.absent(),
          Optional.of(contactShares),
          Optional.absent(),
          "",
          Optional.absent(),
          Optional.absent(),
          0,
          false,
          false
        )
      } else {
        IncomingMediaMessage(
          recipient.address,
          System.currentTimeMillis(),
          -1,
          expiresIn,
          false,
          false,
          Optional.absent(),
          Optional.of(""),
          Optional.absent(),
          Optional.absent(),
          Optional.absent(),
          Optional.absent(),
          Optional.of(place),
          "",
          Optional.absent(),
          Optional.absent(),
          0,
          false,
          false
        )
      }
    } else {
      val message = OutgoingMediaMessage(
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
        contactShares ?: emptyList(),
        place,
        false,
        false,
        null,
        emptyList(),
        emptyList(),
        false,
        DateUtils.getServerTimestamp(context)
      )
      outgoingMediaMessages += OutgoingSecureMediaMessage(message)
    }

        sleepBriefly()
  }

  /**
   * Writes a batch of outgoing texts to the SMS outbox in one call, stamped with the current time.
   */
  fun insertOutgoingTextMessages(
    recipient: Recipient,
    messages: List<OutgoingTextMessage>,
    threadId: Long
  ) {
    if (messages.isEmpty()) {
      return
    }

    // -1 means no thread was found when the contact was processed, so a thread id is fetched
    // through getThreadIdFor for this batch.
    val resolvedThreadId = if (threadId == -1L) {
      DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient)
    } else {
      threadId
    }

    DatabaseFactory.getSmsDatabase(context).insertDebugMessagesOutbox(
      resolvedThreadId,
      messages,
      System.currentTimeMillis(),
      null
    )
  }

  /**
   * Inserts the batch into the MMS outbox, then marks every returned message as sent and sets each
   * of its attachments to transfer state 0. Nothing in this job sends the messages.
   */
  fun insertOutgoingMediaMessages(
    recipient: Recipient,
    messages: List<OutgoingMediaMessage>,
    threadId: Long
  ) {
    if (messages.isEmpty()) {
      return
    }

    val threadDatabase = DatabaseFactory.getThreadDatabase(context)
    val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
    val attachmentDatabase = DatabaseFactory.getAttachmentDatabase(context)

    val resolvedThreadId = if (threadId == -1L) {
      // The distribution type comes from the first message only; every message in a batch was
      // built for the same recipient.
      threadDatabase.getThreadIdFor(recipient, messages[0].getDistributionType())
    } else {
      threadId
    }

    val messageIds: List<SendMediaMessage> = mmsDatabase.insertMessagesOutbox(
      messages,
      resolvedThreadId,
      null,
      null,
      null,
      0L
    )
    if (messageIds.isNotEmpty()) {
      for (sendMediaMessage in messageIds) {
        val messageId = sendMediaMessage.messageId
        mmsDatabase.markAsSent(messageId, true)
        val attachments = attachmentDatabase.getAttachmentsForMessage(messageId)
        for (attachment in attachments) {
          attachmentDatabase.setTransferState(messageId, attachment, 0)
        }
      }
    }
  }

  /**
   * Inserts the batch into the MMS inbox under the given thread id, then sets every attachment of
   * each new row to transfer state 0.
   */
  fun insertIncomingMediaMessages(
    messages: List<IncomingMediaMessage>,
    threadId: Long
  ) {
    if (messages.isEmpty()) {
      return
    }

    val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
    val attachmentDatabase = DatabaseFactory.getAttachmentDatabase(context)

    val messageIds: List<MessagingDatabase.InsertResult> =
      mmsDatabase.insertSecureDecryptedDebugMessagesInbox(messages, threadId)
    if (messageIds.isNotEmpty()) {
      for (result in messageIds) {
        val messageId = result.messageId
        val attachments = attachmentDatabase.getAttachmentsForMessage(messageId)
        for (attachment in attachments) {
          attachmentDatabase.setTransferState(messageId, attachment, 0)
        }
      }
    }
  }

  /**
   * Logs the exception and reports it as retryable; the number of attempts is set by
   * setMaxAttempts in the public constructor.
   */
  override fun onShouldRetry(e: Exception): Boolean {
    Log.w(TAG, "retry", e)
    return true
  }

  override fun onFailure() {
    Log.w(TAG, "failed")
  }

  /**
   * One entry of the expanded message plan. generateDebugMessages fills exactly one payload field
   * per object, and insertBulkMessages picks the handler from the field that is set.
   * isIncomingMessage chooses between inbox and outbox.
   */
  data class DebugMessageSendObject(
    val textMessage: String?,
    val longMessage: String?,
    val linkMessage: LinkPreview?,
    val mediaMessage: Pair<String, String>?,
    val contactUri: List<Contact>?,
    val place: Place?,
    val isIncomingMessage: Boolean
  )

  /**
   * For uris that PartAuthority recognises as local, size, file name, MIME type and duration come
   * from it. For other uris only the file name is read from the content resolver, and the MIME
   * type stays null. A size still unknown is measured through MediaUtil. dimens is null at the
   * only call, so dimensions are always measured.
   */
  private fun getManuallyCalculatedSlideInfo(
    uri: Uri,
    mediaType: MediaType,
    dimens: Pair<Int, Int>?
  ): Slide {
    var thumbnailDimens = dimens
    val start = System.currentTimeMillis()
    var size: Long? = null
    var fileName: String? = null
    val mimeType: String?
    var duration = 0.0

    if (PartAuthority.isLocalUri(uri)) {
      size = PartAuthority.getAttachmentSize(context, uri)
      fileName = PartAuthority.getAttachmentFileName(context, uri)
      mimeType = PartAuthority.getAttachmentContentType(context, uri)
      duration = PartAuthority.getAttachmentDuration(context, uri)
    } else {
      fileName = getFileNameFromContentResolverSlide(uri)
      mimeType = null
    }

    if (size == null) {
      size = MediaUtil.getMediaSize(context, uri)
    }

    if (
      thumbnailDimens == null ||
      thumbnailDimens.first == 0 ||
      thumbnailDimens.second == 0
    ) {
      thumbnailDimens = MediaUtil.getDimensions(context, mimeType, uri)
    }

        Log.w(TAG, "local slide with size $size took ${System.currentTimeMillis() - start}ms")
    /**
     * Duration stays 0.0 for uris that are not local.
     */
    return mediaType.createSlide(context, uri, fileName, mimeType, size!!, thumbnailDimens!!.first, thumbnailDimens.second, null, duration, null, null, false, "", "")
  }

  /**
   * Reads the first row of a content resolver query and prefers DISPLAY_NAME. Failing that, it
   * builds a name from TITLE plus an extension taken from the MIME type, or else from the DATA
   * path. Returns null when the query gives no cursor or no rows. Example: TITLE clip with MIME
   * type video/mp4 gives clip.mp4.
   */
  private fun getFileNameFromContentResolverSlide(uri: Uri): String? {
    context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
      if (cursor.moveToFirst()) {
        val displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        var fileName = if (displayNameIndex >= 0) cursor.getString(displayNameIndex) else null

        if (fileName.isNullOrEmpty()) {
          val titleIndex = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)
          val mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
          val title = if (titleIndex >= 0) cursor.getString(titleIndex) else fileName
          fileName = title
          val mimeType = if (mimeTypeIndex >= 0) cursor.getString(mimeTypeIndex) else null

          var extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
          if (extension.isNullOrEmpty()) {
            val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (dataIndex >= 0) {
              extension = MimeTypeMap.getFileExtensionFromUrl(cursor.getString(dataIndex))
            }
          }

          if (!extension.isNullOrEmpty()) {
            fileName = "$title.$extension"
          }
        }

        return fileName
      }
    }

    return null
  }

  /**
   * When both directions are requested, each message gets a coin flip. When only one is requested,
   * isIncomingMessage decides, so with neither flag set every message is outgoing.
   */
  fun getIsIncomingMessageRandomly(): Boolean {
    return if (isIncomingMessage && isOutgoingMessage) {
      random.nextBoolean()
    } else {
      isIncomingMessage
    }
  }

  /**
   * Copies the batch size and direction flags into fields, then appends send objects in a fixed
   * order: numbered texts, long texts, link previews, media, contact shares and locations. A count
   * of zero or less adds none of that kind. The list is shuffled when isSendMixedMessage is set,
   * so the kinds are interleaved.
   */
  private fun generateDebugMessages(debugMessage: DebugMessage): List<DebugMessageSendObject> {
    val messages = mutableListOf<DebugMessageSendObject>()

    bulkMessageCount = debugMessage.bulkMessageCount
    if (bulkMessageCount <= 0) {
      Log.w(TAG, "bulkMessageCount <= 0; defaulting to 1 to avoid empty flushes.")
      bulkMessageCount = 1
    }
    isIncomingMessage = debugMessage.isIncomingMessageInsert
    isOutgoingMessage = debugMessage.isOutgoingMessageInsert

    val baseMessage = debugMessage.textMessage

    if (!baseMessage.isNullOrEmpty()) {
      // Numbering starts at 1, so a base text hi with a count of 3 gives hi - 1, hi - 2 and hi -
      // 3.
      for (i in 1..debugMessage.textMessageCount) {
        var messageText = "$baseMessage - $i"

        messages.add(DebugMessageSendObject(messageText, null, null, null, null, null, getIsIncomingMessageRandomly()))
      }
    }

    if (debugMessage.isLongMessageChecked) {
      if (!baseMessage.isNullOrEmpty()) {
        // The base text is repeated whole while the result stays below 99999 characters. Example:
        // a 10-character base gives 9999 copies and 99990 characters, because one more copy would
        // reach 100000.
        val maxLength = 99999
        val builder = StringBuilder()
        while (builder.length + baseMessage.length < maxLength) {
          builder.append(baseMessage)
          if (builder.length >= maxLength + 1) {
            builder.setLength(maxLength)
          }
        }
        // All long messages share the same repeated text and differ only by the index suffix.
        for (i in 1..debugMessage.longMessageCount) {
          val messageText = "${builder}" + " - $i"
          messages.add(DebugMessageSendObject(null, messageText, null, null, null, null, getIsIncomingMessageRandomly()))
        }
      } else {
        Log.w(TAG, "Long message requested but base text message is empty.")
      }
    }

    debugMessage.linkMessage?.let { linkPreview ->
      for (i in 0 until debugMessage.linkMessageCount) {
        // Every link object refers to the same LinkPreview instance.
        messages.add(DebugMessageSendObject(null, null, linkPreview, null, null, null, getIsIncomingMessageRandomly()))
      }
    }

    debugMessage.debugMediaMessages?.forEach { mediaMessage ->
      val mediaUri = mediaMessage.mediaUri
      if (mediaUri.isNullOrBlank()) {
        Log.w(TAG, "Skipping debug media message with empty uri.")
        return@forEach
      }

      val mediaPair = Pair.create(mediaUri, mediaMessage.mediaType)
      // Each media entry has its own count; its uri and type are paired once and reused for every
      // copy.
      for (i in 0 until mediaMessage.count) {
        messages.add(DebugMessageSendObject(null, null, null, mediaPair, null, null, getIsIncomingMessageRandomly()))
      }
    }

    // An empty contact list is treated like a missing one and adds nothing.
    debugMessage.contactUri?.takeIf { it.isNotEmpty() }?.let { contactUri ->
      for (i in 0 until debugMessage.contactCount) {
        messages.add(DebugMessageSendObject(null, null, null, null, contactUri, null, getIsIncomingMessageRandomly()))
      }
    }

    debugMessage.location?.let { location ->
      for (i in 0 until debugMessage.locationCount) {
        messages.add(DebugMessageSendObject(null, null, null, null, null, location, getIsIncomingMessageRandomly()))
      }
    }

    // Shuffling happens after all kinds are added, so it mixes kinds as well as order within a
    // kind.
    if (debugMessage.isSendMixedMessage) {
      Collections.shuffle(messages)
    }

    return messages
  }

  // Helper to slow down debug message insert bursts
    fun sleepBriefly() {
    // Sleeps for 1 ms after each queued message. On interrupt it restores the thread's interrupted
    // flag so callers further up can still see it, then logs and reports the exception.
    try {
      Thread.sleep(1L)
    } catch (e: InterruptedException) {
      Thread.currentThread().interrupt()
      Log.w(TAG, e)
      ExceptionHandlerUtil.captureException(e)
    }
  }

  /**
   * Rebuilds the job from saved Data. Missing values do not fail the restore: a null message
   * becomes an empty string, a null array becomes an empty list, and null entries are dropped.
   * onRun then treats these as nothing to insert.
   */
  class Factory : Job.Factory<MockDataBulkInsertJob> {
    override fun create(parameters: Parameters, data: Data): MockDataBulkInsertJob {
      val serializedMessage = data.getString("serialized_message")
      if (serializedMessage.isNullOrEmpty()) {
        Log.w(TAG, "Missing serialized_message in Data; defaulting to empty message.")
      }

      val contacts = data.getStringArray("selected_contact")
      if (contacts == null) {
        Log.w(TAG, "Missing selected_contact in Data; defaulting to empty contacts list.")
      }

      return MockDataBulkInsertJob(parameters, serializedMessage ?: "", contacts?.filterNotNull() ?: emptyList())
    }
  }

  companion object {
    private const val TAG = "MockDataBulkInsertJob"
  }
}
