package org.velreno.securesms.v2.dal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.MmsSmsColumns
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.OutgoingEncryptedMessage

@RunWith(RobolectricTestRunner::class)
class ConversationListCursorLoaderTest {

  private val context = RuntimeEnvironment.getApplication()

  private fun send(number: String, body: String, sentAt: Long): Long {
    val recipient = Recipient.from(context, Address.fromSerialized(number), false)
    val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient)
    val sms = DatabaseFactory.getSmsDatabase(context)
    val messageId = sms.insertMessageOutbox(null, threadId, OutgoingEncryptedMessage(recipient, body, 0L, false), sentAt, null, -1, sentAt, false)
    sms.markAsSent(messageId, true)
    return threadId
  }

  @Test
  fun sentTextsListTheirThreadsNewestFirstWithSnippetAndCount() {
    val first = send("+905550000001", "hello", 1000)
    send("+905550000001", "again", 2000)
    Thread.sleep(5)
    val second = send("+905550000002", "newest", 3000)
    // An empty one-to-one thread stays out of the list.
    DatabaseFactory.getThreadDatabase(context).getThreadIdFor(Recipient.from(context, Address.fromSerialized("+905550000003"), false))

    ConversationListCursorLoader(context, false, 20).getUnarchivedConversationList(20).use { cursor ->
      assertEquals(2, cursor.count)

      cursor.moveToFirst()
      assertEquals(second, cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
      assertEquals("newest", cursor.getString(cursor.getColumnIndexOrThrow("snippet")))

      cursor.moveToNext()
      assertEquals(first, cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
      assertEquals("again", cursor.getString(cursor.getColumnIndexOrThrow("snippet")))
      assertEquals(2, cursor.getInt(cursor.getColumnIndexOrThrow("message_count")))
      assertTrue(MmsSmsColumns.Types.isSentType(cursor.getLong(cursor.getColumnIndexOrThrow("snippet_type"))))
    }
  }
}
