/*
 * Tests the conversation list view model against chats written straight into the SMS database.
 * Each incoming message from a distinct number creates a thread, and the model must list those
 * threads newest first. Its mark-read, pin, archive and mute actions are checked by reloading the
 * list after each one. A second test checks that the first page holds 15 chats and that loading
 * more appends the rest in order.
 */
package org.velreno.securesms.v2.scenes.conversation_list

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.components.AppProgressDialog
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel
import org.velreno.securesms.v2.scenes.conversation_list.presentation.ConversationListViewModel
import org.whispersystems.libsignal.util.guava.Optional

@RunWith(RobolectricTestRunner::class)
class ConversationListViewModelTest {

  private val app = RuntimeEnvironment.getApplication()

  /**
   * Inserts one incoming encrypted text from number sent at sentAt and returns the id of the
   * thread it landed in.
   */
  private fun receive(number: String, body: String, sentAt: Long): Long {
    val text = IncomingTextMessage(Address.fromSerialized(number), 1, sentAt, body, Optional.absent(), 0, "", sentAt, false, false)
    return DatabaseFactory.getSmsDatabase(app).insertMessageInbox(IncomingEncryptedMessage(text, body)).get().threadId
  }

  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    // Idles the main looper every 20 ms until the condition holds or 10 seconds pass, then asserts
    // it, so a timeout fails the test.
    while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    assertTrue(condition())
  }

  /**
   * Only rows with a threadID above 0 count as chats; an empty or unset list gives no rows.
   */
  private fun rows(model: ConversationListViewModel) = model.conversationListItems.value.orEmpty().filter { it.threadID > 0 }

  private fun reload(model: ConversationListViewModel, archived: Boolean): List<ConversationListModel> {
    // Chooses the main or archived list, marks the cursor closed, then asks for the first page
    // again.
    model.archived.value = archived
    model.isCursorClosed.value = true
    model.loadConversationList(resetPagination = true)
    shadowOf(Looper.getMainLooper()).idle()
    waitFor { !model.isLoadingMore && model.isCursorClosed.value == true && model.isFilterLoading.value == false } // the page, then the filter list published after it
    // Idles once more, so values posted at the end of loading are delivered before the rows are
    // read.
    shadowOf(Looper.getMainLooper()).idle()
    return rows(model)
  }

  @Test
  fun receivedChatsAreListedUnreadAndTheSelectedOnesAreMarkedReadPinnedArchivedAndMuted() {
    TestAccounts.registerApp(app)
    // Chat n is sent at n × 1000 ms, so chat 5 at 5000 is the newest; a 5 ms sleep separates the
    // inserts.
    val threads = (1..5).map { receive("+90555000006$it", "hello $it", 1000L * it).also { Thread.sleep(5) } }
    val model = ConversationListViewModel(app)
    waitFor { rows(model).size == 5 }
    // Newest first, so the thread ids come back in reverse order of insertion.
    assertEquals(threads.reversed(), rows(model).map { it.threadID })
    // The newest chat holds one message, so its unread count is 1.
    assertEquals(1, rows(model).first().unreadCount)

    // Mark read
    model.markSelectedItemsRead(rows(model).take(1))
    // threads[4] is the newest chat, the one just marked read; reload refetches the list so the
    // change shows.
    waitFor { reload(model, false).first { it.threadID == threads[4] }.unreadCount == 0 }

    // Pin: three may be pinned; a fourth is refused
    model.pinUnpinSelectedItems(rows(model).take(3), true)
    waitFor { model.returnMessageToView.value == "CONVERSATIONS_PINNED" }
    assertEquals(3, DatabaseFactory.getThreadDatabase(app).pinnedConversationListCount)
    // drop(4) leaves a single chat outside the three just pinned, so pinning it would make a
    // fourth.
    model.pinUnpinSelectedItems(rows(model).drop(4), true)
    waitFor { model.returnMessageToView.value == "VIEW_MESSAGE_MAXIMUM_PINNED_CONVERSATIONS" }

    // Archive moves a chat to the archived list, unarchive back
    val archivedOne = rows(model).last()
    // Archiving must remove the chat from the main list and make it the only entry in the archived
    // list.
    model.archiveUnarchiveSelectedItems(listOf(archivedOne), true, AppProgressDialog(app, null))
    waitFor { reload(model, false).none { it.threadID == archivedOne.threadID } }
    assertEquals(listOf(archivedOne.threadID), reload(model, true).map { it.threadID })
    model.archiveUnarchiveSelectedItems(listOf(archivedOne), false, AppProgressDialog(app, null))
    // Unarchiving must leave the archived list empty again.
    waitFor { reload(model, true).isEmpty() }

    // Mute
    val recipient = Recipient.from(app, Address.fromSerialized("+905550000061"), false)
    // Mutes until one minute from now.
    model.muteUnMuteSelectedItems(recipient, true, System.currentTimeMillis() + 60_000, 0)
    waitFor { recipient.isMuted }
    model.muteUnMuteSelectedItems(recipient, false, 0, 0)
    waitFor { !recipient.isMuted }
    // After unmuting, the stored muteUntil must not lie in the future.
    assertFalse(DatabaseFactory.getRecipientDatabase(app).getRecipientSettings(recipient.address).get().muteUntil > System.currentTimeMillis())
  }

  @Test
  fun loadingMoreAppendsOnlyTheNextChats() {
    TestAccounts.registerApp(app)
    // %02d pads the index, so the twenty numbers run from ...7101 to ...7120 and share one length.
    val threads = (1..20).map { receive("+9055500071%02d".format(it), "hi $it", 1000L * it).also { Thread.sleep(5) } }
    val model = ConversationListViewModel(app)
    // The first page stops at 15 of the 20 chats.
    waitFor { rows(model).size == 15 && !model.isLoadingMore && model.isCursorClosed.value == true && model.isFilterLoading.value == false }
    model.loadMoreConversations()
    // The second load must bring in the remaining five, with the whole list still newest first
    // across the page boundary.
    waitFor { rows(model).size >= 20 && !model.isLoadingMore && model.isCursorClosed.value == true && model.isFilterLoading.value == false }
    assertEquals(threads.reversed(), rows(model).map { it.threadID })
  }
}
