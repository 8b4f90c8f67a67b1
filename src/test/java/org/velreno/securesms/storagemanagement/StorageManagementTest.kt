/*
 * Exercises storage management against a chat built by chat(), which holds two outgoing texts and
 * three outgoing media messages of 3000, 5000 and 7000 bytes. The first test drives
 * StorageManagementViewModel and its view-based details fragment and clears only photos. The
 * second drives StorageDetailsViewModel and its Compose screen on a group chat, offline, and
 * clears everything, which also leaves the group. The third reaches the storage screen from the
 * main settings and follows its review button into the media overview. waitUntil advances the main
 * looper while polling, because view models and dialogs deliver their results there.
 */
package org.velreno.securesms.storagemanagement

import android.app.ProgressDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.velreno.securesms.v2.scenes.media_overview_gallery.MediaOverviewGalleryFragment
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewActivity
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.AttachmentDatabase
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.exam.TwoAccounts
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.OutgoingTextMessage
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.MemoryUnitFormat
import org.velreno.securesms.util.Util
import java.io.File
import java.time.Duration
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class StorageManagementTest {

  private val app = RuntimeEnvironment.getApplication()
  private val messages = DatabaseFactory.getMmsSmsDatabase(app)

  /** AndroidViewModelFactory keeps the first Application it is given; the screens' view models read this test's. */
  @Before
  fun forgetEarlierApplication() {
    // _instance is a static field, so set(null, null) clears it; the next lookup of the default
    // factory then builds one with the current Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
  }

  /**
   * Polls every 10 ms and, between checks, advances the main looper by 20 ms so posted work and
   * state updates run. After 10 seconds check() throws IllegalStateException.
   */
  private fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
  }

  /** A chat with two texts, two photos (3000 + 5000 bytes) and a video (7000 bytes); its thread. */
  private fun chat(recipient: Recipient): Long {
    val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdFor(recipient)
    repeat(2) {
      DatabaseFactory.getSmsDatabase(app).insertMessageOutbox(null, threadId, OutgoingTextMessage(recipient, "hi", 0L, -1, false, false),
                                                              System.currentTimeMillis(), null, -1, 0, false)
    }
    // Two photo types and one video type, so the photos add up to 8000 bytes and the video is
    // 7000.
    for ((type, size) in listOf("image/jpeg" to 3000, "image/png" to 5000, "video/mp4" to 7000)) {
      val file = File(app.cacheDir, "part$size").apply { writeBytes(Random.nextBytes(size)) }
      // Stored with the transfer already done, so the attachments count as present data when sizes
      // are measured.
      val attachment = UriAttachment(Uri.fromFile(file), null, type, AttachmentDatabase.TRANSFER_PROGRESS_DONE, size.toLong(),
                                     0, 0, null, null, false, false, 0.0, null, null, false, null, false, null, null, null)
      DatabaseFactory.getMmsDatabase(app).insertMessageOutbox(null, OutgoingMediaMessage(recipient, "", listOf(attachment), System.currentTimeMillis(), -1, 0, 2,
                                                                null, null, null, false, null, false, false, 0, null, null, null, false, 0, null, false), threadId, null)
    }
    return threadId
  }

  @Test
  fun aChatsKindsAreCountedAndMeasuredAndTheChosenKindIsCleared() {
    TestAccounts.registerApp(app)
    val threadId = chat(Recipient.from(app, Address.fromSerialized(TestAccounts.newNumber()), false))
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup()
    val activity = controller.get()
    // The factory is handed this test's Application (AndroidViewModelFactory keeps the first one it saw); the details screen finds this instance.
    val storage = ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory(app))[StorageManagementViewModel::class.java]

    // The overview: the chat with its media's bytes, the photos/videos/files/audio graph and the message count.
    waitUntil { storage.state.value.conversations.any { it.threadId == threadId } && storage.state.value.breakdown != null }
    // 3000 + 5000 + 7000 = 15000; the texts add no bytes.
    assertEquals(15000L, storage.state.value.conversations.single { it.threadId == threadId }.sizeBytes)
    // Segments in order photos, videos, files, audio: 3000 + 5000 = 8000 for the photos, 7000 for
    // the video, and nothing for the last two.
    assertEquals(listOf(8000L, 7000L, 0L, 0L), storage.state.value.breakdown!!.segments.map { it.sizeBytes })
    // Two texts plus three media messages make 5.
    assertEquals(5, storage.state.value.totalMessageCount)

    // Its details, per kind.
    storage.onNavigatingToDetails(threadId)
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, StorageManagementDetailsFragment()).commitNow()
    fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    waitUntil { text(R.id.total_messages_count) == "5" }
    // Texts 2, images 2, videos 1 and audio 0; the total of 5 was waited for above.
    assertEquals(listOf("2", "2", "1", "0"), listOf(R.id.text_messages_count, R.id.image_messages_count, R.id.video_messages_count, R.id.audio_messages_count).map(::text))
    assertEquals(Util.getPrettyFileSize(8000), text(R.id.image_messages_size))

    // Clear only the photos.
    val delete = activity.findViewById<View>(R.id.delete_selected_messages_button)
    // After this first click, the test unchecks texts and videos, so images are the only kind
    // still chosen when the second click asks for confirmation.
    delete.performClick()
    activity.findViewById<CheckBox>(R.id.text_messages_checkbox).isChecked = false
    activity.findViewById<CheckBox>(R.id.video_messages_checkbox).isChecked = false
    delete.performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // The deletion runs while the activity is paused; the counts below are checked before it
    // resumes.
    controller.pause()
    waitUntil { messages.getMessageCountInThreadForType(threadId, "image/*") == 0 }
    // The latest dialog at this point is the progress dialog shown during deletion; it is kept so
    // its dismissal can be checked after resuming.
    val progress = ShadowDialog.getLatestDialog() as ProgressDialog
    assertEquals(1, messages.getMessageCountInThreadForType(threadId, "video/*"))
    assertEquals(2, messages.getTextMessageCount(threadId))
    // Only the 7000-byte video remains in the overview's size for the chat.
    waitUntil { storage.state.value.conversations.single { it.threadId == threadId }.sizeBytes == 7000L }
    controller.resume()
    // After resuming, the progress dialog must close.
    waitUntil { !progress.isShowing }
    controller.pause().stop().destroy()
  }

  @Test
  fun clearingAllOfAGroupChatAsItsLastAdminLeavesTheGroupAndDeletesTheChat() {
    val accounts = TwoAccounts()
    // Offline: nothing here waits on the network, and no job keeps sending after the test.
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    // Empty network capabilities mean no connected network, which is what the preceding comment
    // relies on.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
    val groupId = accounts.group(accounts.bob)
    val threadId = chat(Recipient.from(app, Address.fromSerialized(groupId), false))

    val details = StorageDetailsViewModel()
    val effects = mutableListOf<StorageDetailsEffect>()
    // On the unconfined dispatcher, the collector appends each effect as it is emitted, without
    // waiting for another thread.
    val collector = CoroutineScope(Dispatchers.Unconfined).launch { details.effects.collect { effects += it } }
    details.start(threadId)
    waitUntil { !details.state.value.uiState.isLoading }
    ComposeHost.show {
      val state = details.state.collectAsState().value
      StorageDetailsScreen(state.uiState, details::onActionClick, details::toggleCategory, details::toggleAll, details::onReviewStorageClick)
    }
    // Counts are read through the Compose test tags; images count 2 because there are two photos,
    // and the total is 5.
    assertEquals(listOf("2", "2", "1", "5"), listOf("text", "image", "video", "total").map { ComposeHost.texts("storage_detail_count_$it").single() })
    // The total size, 15000 bytes, is shown through MemoryUnitFormat rather than
    // Util.getPrettyFileSize.
    assertEquals(MemoryUnitFormat.formatBytes(15000), ComposeHost.texts("storage_detail_size_total").single())

    // Everything selected, confirmed, and yes to leaving the group.
    details.onActionClick()
    // Two action clicks are needed before the clear confirmation is the open dialog.
    details.onActionClick()
    assertEquals(StorageDetailsDialog.ClearConfirm, details.state.value.openDialog)
    details.onClearConfirmed()
    // Confirming the clear on this group chat leads to the leave-group question.
    ComposeHost.waitUntil { details.state.value.openDialog is StorageDetailsDialog.LeaveGroup }
    details.onLeaveGroupAnswer(true)
    waitUntil { StorageDetailsEffect.NavigateBack in effects }
    // On the test server, Alice is no longer a member of the group.
    assertFalse(accounts.server.groups.group(groupId)!!.members.containsKey(accounts.alice))
    ComposeHost.waitUntil { DatabaseFactory.getThreadDatabase(app).getRecipientForThreadId(threadId) == null }
    assertNull(DatabaseFactory.getThreadDatabase(app).getRecipientForThreadId(threadId))
    // Stops the collector, which would otherwise keep collecting after the test.
    collector.cancel()
  }

  @Test
  fun theStorageScreenFromSettingsShowsTheChatsSizeAndMessageCountAndItsReviewOpensEveryChatsMediaLargestFirst() {
    TestAccounts.registerApp(app)
    val recipient = Recipient.from(app, Address.fromSerialized(TestAccounts.newNumber()), false)
    chat(recipient)
    // The main screen is started through ComposeHost, and the settings menu is used to navigate to
    // data and storage.
    val main = ComposeHost.start(MainActivity::class.java)
    main.performOnMenu(R.id.nav_application_preferences) { it.navigate(R.id.action_applicationPreferenceFragment_to_dataAndStoragePreferenceFragment) }
    ComposeHost.idle()
    ComposeHost.click("data_storage_manage_storage")

    ComposeHost.waitUntil { ComposeHost.exists("storage_stat_conversations") && ComposeHost.exists("storage_stat_messages") }
    // The conversations stat shows the chat's 15000 media bytes; the messages stat shows its 5
    // messages.
    assertEquals(listOf(Util.getPrettyFileSize(15000), "5"), listOf("storage_stat_conversations", "storage_stat_messages").map { ComposeHost.texts(it).first() })

    ComposeHost.click("storage_review_button")
    // The review button starts an activity rather than a screen inside MainActivity, so the
    // started intent is read from the shadow.
    val review = shadowOf(main).nextStartedActivity
    assertEquals(MediaOverviewActivity::class.java.name, review.component!!.className)
    val overview = Robolectric.buildActivity(MediaOverviewActivity::class.java, review).setup().get()
    val tabs = overview.binding.activityMediaOverviewTabLayout
    assertEquals(listOf("Media", "Documents", "Audio"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    // Ordered by size, the pictures and videos stand without day headers, largest first.
    val gallery = overview.supportFragmentManager.fragments.filterIsInstance<MediaOverviewGalleryFragment>().single()
    // Waits for both the view model's three items and the three bound views in the gallery's
    // recycler.
    waitUntil { gallery.viewModel.bucket.value?.mediaItems?.size == 3 && overview.findViewById<RecyclerView>(R.id.fragment_media_overview_gallery_recycler_view).childCount == 3 }
    // The cast would fail on any section that is not a media item, so this also checks that no day
    // headers are present; the sizes are in descending order, 7000, 5000 then 3000.
    assertEquals(listOf(7000L, 5000L, 3000L), gallery.viewModel.bucket.value!!.getSections().map { (it as MediaOverviewModel).attachment!!.size })
  }
}
