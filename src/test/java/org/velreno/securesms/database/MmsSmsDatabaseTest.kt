/*
 * Tests the SMS, MMS, thread and attachment tables together through the combined conversation
 * reader. receiveText inserts an incoming encrypted text from one fixed sender, so every received
 * message lands in that sender's thread. conversation reads a thread back in reader order and then
 * closes the reader. The tests cover mixed text and photo ordering with attachment bytes, marking
 * a thread read, and a failed outgoing text showing on its thread row.
 */
package org.velreno.securesms.database

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.attachments.Attachment
import org.velreno.securesms.attachments.DatabaseAttachment
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.database.model.MediaMmsMessageRecord
import org.velreno.securesms.database.model.MessageRecord
import org.velreno.securesms.mms.IncomingMediaMessage
import org.velreno.securesms.providers.BlobProvider
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.sms.OutgoingTextMessage
import org.whispersystems.libsignal.util.guava.Optional

@RunWith(RobolectricTestRunner::class)
class MmsSmsDatabaseTest {

  private val context = RuntimeEnvironment.getApplication()
  private val sender = Address.fromSerialized("+905550000010")

  /**
   * Uses sentAt for both the sent and received times and returns the insert result, whose threadId
   * the tests reuse; get() throws if the insert gave no result.
   */
  private fun receiveText(body: String, sentAt: Long): MessagingDatabase.InsertResult {
    val text = IncomingTextMessage(sender, 1, sentAt, body, Optional.absent(), 0, "", sentAt, false, false)
    return DatabaseFactory.getSmsDatabase(context).insertMessageInbox(IncomingEncryptedMessage(text, body)).get()
  }

  /**
   * Collects records until next returns null, then closes the reader.
   */
  private fun conversation(threadId: Long): List<MessageRecord> {
    val mmsSms = DatabaseFactory.getMmsSmsDatabase(context)
    val reader = mmsSms.readerFor(mmsSms.getConversation(threadId, 0, 0))
    return generateSequence { reader.next }.toList().also { reader.close() }
  }

  @Test
  fun receivedTextAndPhotoComeBackThroughTheConversationNewestFirstWithTheStoredBytes() {
    val text = receiveText("hello", 1000)

    val bytes = byteArrayOf(1, 2, 3, 4, 5)
    // The photo bytes are served from an in-memory blob, so the insert can copy them into
    // attachment storage.
    val uri = BlobProvider.getInstance().forData(bytes).createForSingleSessionInMemory()
    val photo = UriAttachment(uri, null, "image/jpeg", 0, bytes.size.toLong(), 10, 10, "photo.jpg", null, false, false,
                              0.0, null, null, false, null, false, null, null, null)
    val media = IncomingMediaMessage(sender, Optional.absent(), "look", 2000, listOf<Attachment>(photo), -1, 0, false, false,
                                     2000, null, false)
    // The photo message is inserted into the text's thread, so both share one conversation.
    DatabaseFactory.getMmsDatabase(context).insertSecureDecryptedMessageInbox(null, media, text.threadId)

    val records = conversation(text.threadId)
    // Newest comes first: the photo at 2000 precedes the text at 1000, and orderId counts down
    // from 2 to 1.
    assertEquals(listOf("look", "hello"), records.map { it.body })
    assertEquals(listOf(true, false), records.map { it.isMms })
    assertFalse(records.any { it.isOutgoing })
    assertEquals(listOf(2L, 1L), records.map { it.orderId })
    // records[1] is the text, so its individual recipient must be the sender.
    assertEquals(sender, records[1].individualRecipient.address)

    // The single slide's attachment is the stored DatabaseAttachment, and its id reads back
    // exactly the five bytes.
    val attachment = (records[0] as MediaMmsMessageRecord).slideDeck.slides.single().asAttachment() as DatabaseAttachment
    assertEquals("photo.jpg", attachment.fileName)
    val stored = DatabaseFactory.getAttachmentDatabase(context).getAttachmentStream(attachment.attachmentId, 0).use { it.readBytes() }
    assertArrayEquals(bytes, stored)
  }

  @Test
  fun markingTheThreadReadClearsItsUnreadCountAndNamesTheMessagesToAcknowledge() {
    val threadId = receiveText("one", 1000).threadId
    // Both texts come from the same sender, so they land in one thread with two unread messages.
    receiveText("two", 2000)
    val threads = DatabaseFactory.getThreadDatabase(context)

    // Finds this thread's row in the conversation list and returns its unread count; first throws
    // if the row is missing.
    fun unreadCount(): Int = threads.getConversationList().use { cursor ->
      val reader = threads.readerFor(cursor)
      generateSequence { reader.next }.first { it.threadId == threadId }.unreadCount
    }

    assertEquals(2, unreadCount())
    val acknowledged = threads.setRead(null, threadId, false, true)
    // setRead returns the messages to acknowledge, and both sent timestamps, 1000 and 2000, must
    // appear in any order.
    assertEquals(listOf(1000L, 2000L), acknowledged.map { it.timetamp }.sorted())
    assertEquals(0, unreadCount())
    assertTrue(conversation(threadId).all { it.isRead })
  }

  @Test
  fun aTextThatFailedToSendShowsAsFailedInItsChatsRow() {
    val recipient = Recipient.from(context, sender, false)
    val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient)
    val sms = DatabaseFactory.getSmsDatabase(context)
    // The outgoing text is stored in the recipient's thread and then marked failed, after which
    // the thread row in the list must report the failure.
    val messageId = sms.insertMessageOutbox(null, threadId, OutgoingTextMessage(recipient, "hi", 0L, -1, false, false),
                                            System.currentTimeMillis(), null, -1, 0, false)

    sms.markAsSentFailed(messageId)

    val threads = DatabaseFactory.getThreadDatabase(context)
    val row = threads.getConversationList().use { cursor ->
      val reader = threads.readerFor(cursor)
      generateSequence { reader.next }.first { it.threadId == threadId }
    }
    assertTrue(row.isFailed)
  }
}
