/*
 * Drives MainActivity through Robolectric on a tall screen so that many chat rows are laid out at
 * once. Helpers write incoming texts straight into the SMS database, launch the activity, find
 * rows by their visible text and poll with a deadline. The act helper combines these to run an
 * action from the selection menu. Each test registers an account, seeds data, launches the screen,
 * then waits until the list, a dialog, the database or the fake server reflects the step taken.
 */
package org.velreno.securesms.v2.scenes.main

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.exam.TwoAccounts
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.testing.MainMenu.shown
import org.velreno.securesms.testing.MainMenu.texts
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.add_favorites.presentation.AddFavoritesActivity
import org.velreno.securesms.v2.scenes.approvalsystemmessages.presentation.PendingApprovalSystemMessagesFragment
import org.velreno.securesms.v2.scenes.conversation_list.presentation.ConversationListArchivedFragment
import org.velreno.securesms.v2.scenes.conversation_list.presentation.ConversationListFragment
import org.velreno.securesms.v2.scenes.conversation_list.presentation.ConversationListViewModel
import org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter.ConversationListAdapter
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.velreno.securesms.v2.scenes.search.SearchFragment
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.internal.push.http.SystemMessageApprovalResponseDTO
import java.time.Duration

/** The chats tab of the main screen as the launcher opens it: its list, a selected chat pinned, search, the pending system messages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MainScreenTest {

  private val app = RuntimeEnvironment.getApplication()

  /** AndroidViewModelFactory keeps the first Application it is given; this test's screens read this test's. */
  @Before
  fun forgetEarlierApplication() {
    // Reflection sets the private static field to null so that the next lookup creates a factory
    // bound to the current application; a renamed field makes getDeclaredField throw.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
  }

  private fun receive(number: String, body: String, sentAt: Long): Long {
    // The sentAt value serves as both the sent and the received time, so the chats sort by it.
    val text = IncomingTextMessage(Address.fromSerialized(number), 1, sentAt, body, Optional.absent(), 0, "", sentAt, false, false)
    // The encrypted wrapper is stored in the inbox; get() throws if the insert yields no result,
    // and the returned thread id lets tests match opened conversations.
    return DatabaseFactory.getSmsDatabase(app).insertMessageInbox(IncomingEncryptedMessage(text, body)).get().threadId
  }

  /**
   * Polls for up to ten seconds. Each round advances the main looper's clock by 20 ms and sleeps
   * 20 ms for background threads. The final assertTrue fails the test if the condition still does
   * not hold, so callers need no assertion of their own.
   */
  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
      Thread.sleep(20)
    }
    assertTrue(condition())
  }

  private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

  private fun row(list: RecyclerView, text: String): View? =
    (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { child -> texts(child).any { it.contains(text) } }

  /** The chat a row shows, as the list's adapter holds it. */
  private fun item(list: RecyclerView, row: View) = (list.adapter as ConversationListAdapter).currentList[list.getChildAdapterPosition(row)]

  /** The row's unread badge (the count drawn on it). */
  private fun unreadShown(row: View) = ((row as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(11).visibility == View.VISIBLE

  private fun chats(fragment: Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.conversations_list_recycler_view)

  /** Long-presses the chat showing [text] and picks [item] from the selection's action menu. */
  private fun act(fragment: ConversationListFragment, text: String, item: Int) {
    val model = ViewModelProvider(fragment)[ConversationListViewModel::class.java]
    repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) } // lets the list's pending reload end
    // The long press waits until the row exists and the model reports no paging, a closed cursor
    // and a finished filter, so it lands on a settled list.
    waitFor { row(chats(fragment), text) != null && !model.isLoadingMore && model.isCursorClosed.value == true && model.isFilterLoading.value == false }
    // The long press starts the selection, with this chat selected.
    row(chats(fragment), text)!!.findViewById<View>(R.id.v2_row_conversation_list_item_main_layout).performLongClick()
    // Calls the fragment's handler directly, with no action mode and a fake menu item carrying
    // only the id.
    fragment.onActionItemClicked(null, RoboMenuItem(item))
  }

  @Test
  fun theFirstStartAsksForThePhonePermissionAndOnlyADenialLeadsToSettings() {
    TestAccounts.registerApp(app)
    val activity = launch()
    // The first start shows an explanation whose positive button reads the continue string.
    val ask = ShadowAlertDialog.getLatestAlertDialog()
    assertEquals(app.getString(R.string.Permissions_continue), ask.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val request = shadowOf(activity).lastRequestedPermission
    // Exactly one permission is requested: READ_PHONE_STATE.
    assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions.toList())

    // Denied for good: the system gives no rationale any more, so the next start points to settings.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    activity.finish()
    // A fresh launch after the denial must offer settings instead of asking again.
    launch()
    val settings = ShadowAlertDialog.getLatestAlertDialog()
    assertEquals(app.getString(R.string.text_secure_normal__menu_settings), settings.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
  }

  @Test
  fun theChatsTabListsReceivedChatsAndATapOpensTheConversation() {
    TestAccounts.registerApp(app)
    receive("+905550000071", "good morning", 1_000)
    // Two texts from the same number share one thread; this is its id.
    val thread = receive("+905550000072", "first", 2_000)
    receive("+905550000072", "see you at five", 3_000)

    val activity = launch()
    val list = chats(shown(activity, ConversationListFragment::class.java))
    waitFor { row(list, "see you at five") != null && row(list, "good morning") != null }
    val rowTexts = texts(row(list, "see you at five")!!)
    // Prints the row's texts to the test output.
    println("Chat row: $rowTexts")
    assertTrue(rowTexts.contains("+905550000072"))
    // Both incoming messages of that chat are unread, so the count is 2.
    assertEquals(2, item(list, row(list, "see you at five")!!).unreadCount)
    assertTrue(unreadShown(row(list, "see you at five")!!))

    row(list, "see you at five")!!.findViewById<View>(R.id.v2_row_conversation_list_item_main_layout).performClick()
    val open = shadowOf(activity).nextStartedActivity
    assertEquals(ConversationActivity::class.java.name, open.component!!.className)
    // The conversation must open on the seeded thread; -1 is the value read when the extra is
    // missing.
    assertEquals(thread, open.getLongExtra("thread_id", -1))

    val conversation = Robolectric.buildActivity(ConversationActivity::class.java, open).setup().get()
    val messages = conversation.findViewById<RecyclerView>(R.id.conversation_list)
    // Exactly the two messages of that thread are shown.
    waitFor { messages.childCount == 2 }
    assertTrue(texts(messages).containsAll(listOf("first", "see you at five")))
  }

  @Test
  fun textsSentWhileTheChatsTabIsOpenArriveThereWithTheirUnreadCount() {
    val me = TestAccounts.registerApp(app)
    // Marks the account as push registered before launch.
    TextSecurePreferences.setPushRegistered(app, true)
    // A second account on the fake server that sends to me.
    val other = TestAccounts.other(app)
    val list = chats(shown(launch(), ConversationListFragment::class.java))
    waitFor { TestAccounts.server(app).account(me)!!.devices[1]!!.pushToken != null } // the start's fetch gave the service this device's push token

    listOf("are you there?", "call me").forEachIndexed { i, body ->
      other.sender.sendMessage(SignalServiceAddress(me), SignalServiceDataMessage.newBuilder().withTimestamp(5_000L + i).withBody(body).build())
    }
    waitFor { row(list, "call me") != null }
    // Both texts arrived unread in one chat, so the count is 2.
    assertEquals(2, item(list, row(list, "call me")!!).unreadCount)
    assertTrue(unreadShown(row(list, "call me")!!))
  }

  @Test
  fun theTabsBadgeCountsUnreadChatsAndTheFilterRowsUnreadButtonListsOnlyThem() {
    TestAccounts.registerApp(app)
    receive("+905550000141", "unread one", 1_000)
    receive("+905550000141", "unread two", 2_000)
    // The second chat is marked read right after its message is stored.
    DatabaseFactory.getThreadDatabase(app).setRead(null, receive("+905550000142", "already read", 3_000), false, false)
    receive("+905550000143", "unread three", 4_000)
    val activity = launch()
    val list = chats(shown(activity, ConversationListFragment::class.java))
    // The badge counts chats, not messages: the first number has two unread texts, the third has
    // one, the read chat adds nothing, which gives 2 rather than 3.
    waitFor { row(list, "already read") != null && activity.binding.bottomNavigation.getBadge(R.id.nav_conversation_list)?.number == 2 }
    waitFor { list.getChildAt(0)?.findViewById<View>(R.id.unread_button) != null } // the filter row follows the committed page

    // The filter row is the list's first child; its unread button should leave out the read chat.
    list.getChildAt(0).findViewById<View>(R.id.unread_button).performClick()
    waitFor { row(list, "already read") == null && row(list, "unread two") != null && row(list, "unread three") != null }
  }

  @Test
  fun theFavouritesFilterWithNoFavouriteChatOffersAddFavoritesWhichOpensThePicker() {
    TestAccounts.registerApp(app)
    receive("+905550000151", "not a favourite", 1_000)
    val activity = launch()
    val fragment = shown(activity, ConversationListFragment::class.java)
    val list = chats(fragment)
    waitFor { row(list, "not a favourite") != null && list.getChildAt(0)?.findViewById<View>(R.id.favorites_button) != null }

    // With no favourite chat, the favourites filter shows an empty state whose add button appears
    // once laid out.
    list.getChildAt(0).findViewById<View>(R.id.favorites_button).performClick()
    val add = fragment.requireView().findViewById<View>(R.id.empty_list_favorites_button)
    waitFor { add.isShown }
    add.performClick()
    // The add button must open AddFavoritesActivity.
    assertEquals(AddFavoritesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
  }

  @Test
  fun aChatPinnedFromTheSelectionMenuIsStoredPinned() {
    TestAccounts.registerApp(app)
    receive("+905550000081", "pin me", 1_000)
    receive("+905550000085", "delete me", 5_000)
    val activity = launch()
    val fragment = shown(activity, ConversationListFragment::class.java)
    val threads = DatabaseFactory.getThreadDatabase(app)

    act(fragment, "pin me", R.id.conversation_list_action_mode_pin_menu_item)
    // The pin is checked in the thread database, not on screen.
    waitFor { threads.pinnedConversationListCount == 1 }
  }

  @Test
  fun typingInTheSearchBarListsTheMatchingMessagesAndATapOpensTheirConversation() {
    TestAccounts.registerApp(app)
    val thread = receive("+905550000091", "lunch at the harbour", 1_000)
    receive("+905550000092", "nothing here", 2_000)
    val activity = launch()
    shown(activity, ConversationListFragment::class.java)

    // The search menu item opens the bar, and typing into its field brings up SearchFragment.
    shadowOf(activity).clickMenuItem(R.id.conversation_list_search_menu_item)
    activity.binding.activityMainSearchBar.binding.baseSearchBarQueryEditText.setText("harbour")
    val search = shown(activity, SearchFragment::class.java)
    val results = search.requireView().findViewById<RecyclerView>(R.id.searchRecyclerView)
    waitFor { row(results, "lunch at the harbour") != null }
    // The other chat's message does not match the query and must not be listed.
    assertFalse(texts(results).contains("nothing here"))

    row(results, "lunch at the harbour")!!.performClick()
    waitFor { shadowOf(activity).peekNextStartedActivity() != null }
    val open = shadowOf(activity).nextStartedActivity
    assertEquals(ConversationActivity::class.java.name, open.component!!.className)
    assertEquals(thread, open.getLongExtra("thread_id", -1))
  }

  @Test
  fun theApprovalNotificationOpensThePendingSystemMessages() {
    val me = TestAccounts.registerApp(app)
    // Publishes a pending system message addressed to this account on the fake server.
    TestAccounts.server(app).services.publishSystemMessage(SystemMessageApprovalResponseDTO("5", "Drill", "Fire drill at noon", 1000L, "Ops",
                                                                                           me, 1, "Engineering", null, 0))
    // This extra makes the launch open the pending system messages instead of the chats.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("PENDING_APPROVAL_SYSTEM_MESSAGES", true)
    val activity = launch(intent)
    val pending = shown(activity, PendingApprovalSystemMessagesFragment::class.java)
    waitFor { texts(pending.requireView()).any { it.contains("Fire drill at noon") } }
    // The labeled switch's History label turns the pager to the history tab and the switch on.
    pending.requireView().findViewById<View>(R.id.tvHistory).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(pending.requireView().findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switch_view).isChecked)
  }

  @Test
  fun markReadFromTheSelectionMenuClearsTheUnreadBadge() {
    TestAccounts.registerApp(app)
    receive("+905550000101", "read me", 1_000)
    val fragment = shown(launch(), ConversationListFragment::class.java)
    act(fragment, "read me", R.id.conversation_list_action_mode_mark_selected_items_read_menu_item)
    // The row has to be present and its badge hidden; a missing row keeps the wait going.
    waitFor { row(chats(fragment), "read me")?.let { !unreadShown(it) } == true }
  }

  @Test
  fun anArchivedChatLeavesTheListAndShowsInTheArchivedList() {
    TestAccounts.registerApp(app)
    receive("+905550000111", "archive me", 1_000)
    receive("+905550000112", "keep me", 2_000)
    val activity = launch()
    val fragment = shown(activity, ConversationListFragment::class.java)
    act(fragment, "archive me", R.id.conversation_list_action_mode_archive_menu_item)
    // A lambda, so each call reads the rows currently attached; it picks the first archived-entry
    // holder among them.
    val archivedRow = { (0 until chats(fragment).childCount).map { chats(fragment).getChildViewHolder(chats(fragment).getChildAt(it)) }
                          .filterIsInstance<ConversationListAdapter.ArchivedViewHolder>().firstOrNull() }
    // The archived entry's text carries the count, 1 here.
    waitFor { row(chats(fragment), "archive me") == null && archivedRow()?.let { "Archived conversations (1)" in texts(it.itemView) } == true }

    archivedRow()!!.item.v2RowConversationListArchivedItemMainLayout.performClick()
    val archived = shown(activity, ConversationListArchivedFragment::class.java)
    waitFor { row(chats(archived), "archive me") != null }
    // The chat left in place must not appear among the archived ones.
    assertNull(row(chats(archived), "keep me"))
  }

  @Test
  fun aChatMutedThroughTheMuteDialogIsStoredMuted() {
    TestAccounts.registerApp(app)
    receive("+905550000121", "mute me", 1_000)
    val fragment = shown(launch(), ConversationListFragment::class.java)
    act(fragment, "mute me", R.id.conversation_list_action_mode_mute_menu_item)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // Picks the first option of the mute dialog's list.
    dialog.listView.performItemClick(dialog.listView, 0, 0)
    // The mute is read back from the stored recipient.
    waitFor { Recipient.from(app, Address.fromSerialized("+905550000121"), false).isMuted }
  }

  @Test
  fun aChatDeletedThroughTheDeleteDialogLeavesTheList() {
    TestAccounts.registerApp(app)
    receive("+905550000131", "delete me", 1_000)
    receive("+905550000132", "stay", 2_000)
    val fragment = shown(launch(), ConversationListFragment::class.java)
    act(fragment, "delete me", R.id.conversation_list_action_mode_delete_menu_item)
    // The delete dialog may appear after a delay, so it is waited for before confirming.
    waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    waitFor { row(chats(fragment), "delete me") == null && row(chats(fragment), "stay") != null }
  }

  @Test
  fun leavingAGroupWhoseSoleAdminIsMeLeavesItOnTheServer() {
    val accounts = TwoAccounts()
    val groupId = accounts.group(accounts.bob)
    val group = Recipient.from(app, Address.fromSerialized(groupId), false)
    // Gives the group a thread, so it can appear in the chats list.
    DatabaseFactory.getThreadDatabase(app).getThreadIdFor(group)
    val fragment = shown(launch(), ConversationListFragment::class.java)
    // The group's row is found by the text Class among its visible texts.
    act(fragment, "Class", R.id.conversation_list_action_mode_delete_menu_item)
    waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
    // The delete dialog offers a leave-group button, and that opens a second dialog that is
    // confirmed below.
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_dialog_leave_group__button).performClick()
    waitFor { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE) != null }
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // I was its last admin: the other member takes over as I leave.
    waitFor { accounts.server.groups.group(groupId)?.let { it.members.keys == setOf(accounts.bob) && it.admins.toList() == listOf(accounts.bob) } == true }
  }
}
