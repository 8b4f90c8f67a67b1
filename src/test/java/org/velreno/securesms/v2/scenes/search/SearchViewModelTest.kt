/*
 * Seeds the SMS inbox with three messages from two numbers and runs SearchViewModel queries
 * against them. The search helper creates a fresh model for each query. It polls for up to five
 * seconds until items appear or the no-result message becomes visible, then returns the items. The
 * returned list mixes header strings with result models.
 */
package org.velreno.securesms.v2.scenes.search

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.whispersystems.libsignal.util.guava.Optional

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {

  private val context = RuntimeEnvironment.getApplication()

  private fun receive(number: String, body: String, sentAt: Long): Long {
    val text = IncomingTextMessage(Address.fromSerialized(number), 1, sentAt, body, Optional.absent(), 0, "", sentAt, false, false)
    // Stores the text in the inbox and returns its thread id; get() throws if the insert yields no
    // result.
    return DatabaseFactory.getSmsDatabase(context).insertMessageInbox(IncomingEncryptedMessage(text, body)).get().threadId
  }

  private fun search(text: String): List<Any> {
    val model = SearchViewModel(context)
    model.search(context, text)
    val end = System.currentTimeMillis() + 5_000
    // The loop ends on either results or the no-result flag; check fails once five seconds pass.
    while (model.searchListItems.value.isNullOrEmpty() && model.searchResultMessageVisibility.value != true) {
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(10)
      ShadowLooper.idleMainLooper()
    }
    // Throws if the loop ended on the no-result flag with no list set.
    return model.searchListItems.value!!
  }

  @Test
  fun aSearchListsTheMatchingMessagesAndTheThreadOfASearchedNumberUnderTheirHeaders() {
    val threadId = receive("+905550000021", "meeting at noon", 1000)
    receive("+905550000021", "lunch later", 2000)
    receive("+905550000022", "the meeting moved", 3000)

    val messages = search("meeting")
    // The first element is the header string, not a model.
    assertEquals("Messages", messages[0])
    // Newest first: the message sent at 3000 comes before the one sent at 1000, and the message
    // without the word is left out.
    assertEquals(listOf("the meeting moved", "meeting at noon"), messages.drop(1).map { (it as MessageResultModel).body })
    // Index 2 is the older match, from the first number, so its thread is the one seeded first.
    assertEquals(threadId, (messages[2] as MessageResultModel).threadId)

    val threads = search("+905550000021")
    // A query for a number lists its chat under the Chats header.
    assertEquals("Chats", threads[0])
    val thread = (threads[1] as ThreadResultModel).conversationListModel
    assertEquals(threadId, thread.threadID)
    // The chat shows its latest message, the one sent at 2000.
    assertEquals("lunch later", thread.body)
    // Both messages from that number were received unread, so the count is 2.
    assertEquals(2, thread.unreadCount)
  }
}
