/*
 * Writes sent texts into three threads through the SMS database and reads the unarchived
 * conversation list back from ConversationListCursorLoader. It checks that threads come newest
 * first with their latest snippet, message count and a sent snippet type, and that an empty thread
 * is left out. After one thread is pinned, the list must show the header rows -101 and -102, with
 * the pinned thread between them and the other thread after the second header.
 */
package org.velreno.securesms.v2.dal

import android.database.Cursor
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

  private fun threadOf(number: String): Long =
    DatabaseFactory.getThreadDatabase(context).getThreadIdFor(Recipient.from(context, Address.fromSerialized(number), false))

  private fun send(number: String, body: String, sentAt: Long): Long {
    val recipient = Recipient.from(context, Address.fromSerialized(number), false)
    val threadId = threadOf(number)
    val sms = DatabaseFactory.getSmsDatabase(context)
    // The message is inserted into the outbox with sentAt as its time and then marked sent, which
    // is what sets the sent type checked on the snippet.
    val messageId = sms.insertMessageOutbox(null, threadId, OutgoingEncryptedMessage(recipient, body, 0L, false), sentAt, null, -1, sentAt, false)
    sms.markAsSent(messageId, true)
    Thread.sleep(5)
    return threadId
  }

  /** The list's rows as (id, snippet, message count, snippet type), for the given thread ids and the headers. */
  private fun listRows(vararg threadIds: Long): List<List<Any?>> {
    // The header ids are always wanted, and rows of any thread not asked for are dropped by the
    // filter.
    val wanted = threadIds.toSet() + setOf(-101L, -102L)
    return ConversationListCursorLoader(context, false, 100).getUnarchivedConversationList(100).use { cursor: Cursor ->
      generateSequence { if (cursor.moveToNext()) cursor else null }
        .map {
          // Columns are looked up by name, so the check does not depend on column order.
          listOf(it.getLong(it.getColumnIndexOrThrow("_id")), it.getString(it.getColumnIndexOrThrow("snippet")),
                 it.getInt(it.getColumnIndexOrThrow("message_count")), it.getLong(it.getColumnIndexOrThrow("snippet_type")))
        }
        .filter { it[0] in wanted }
        .toList()
    }
  }

  @Test
  fun sentTextsListTheirThreadsNewestFirstAndPinningMovesOneUnderThePinnedHeader() {
    val first = send("+905550000001", "hello", 1000)
    send("+905550000001", "again", 2000)
    val second = send("+905550000002", "newest", 3000)
    // An empty one-to-one thread stays out of the list.
    val empty = threadOf("+905550000003")

    val rows = listRows(first, second, empty)
    // second's last message is at 3000 and first's at 2000, so second comes first.
    assertEquals(listOf(second, first), rows.map { it[0] })
    assertEquals(listOf("newest", "again"), rows.map { it[1] })
    // rows[1] is first's thread, which holds the two messages "hello" and "again".
    assertEquals(2, rows[1][2])
    assertTrue(MmsSmsColumns.Types.isSentType(rows[1][3] as Long))

    DatabaseFactory.getThreadDatabase(context).pinConversations(setOf(first))

    // Pinning first puts it under the -101 header, and the unpinned second moves below -102.
    assertEquals(listOf(-101L, first, -102L, second), listRows(first, second, empty).map { it[0] })
  }
}
