/*
 * Exercises HtmlBackupActivity end to end. receive stores three incoming texts from two senders
 * directly in the SMS database. The test opens the conversation list, clicks both rows, confirms
 * in the bottom sheet with the message option checked, and answers the folder picker with a
 * document tree. It then waits until chats.html exists and no HtmlBackupJob remains in the job
 * database. Finally it reads the per-chat pages and the index.
 */
package org.velreno.securesms.htmlBackup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.JobDatabase
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.libsignal.util.guava.Optional

@RunWith(RobolectricTestRunner::class)
class HtmlBackupActivityTest {

  private val context = RuntimeEnvironment.getApplication()

  private fun receive(from: String, body: String, sentAt: Long) {
    // sentAt serves as both the sent and the received timestamp.
    val text = IncomingTextMessage(Address.fromSerialized(from), 1, sentAt, body, Optional.absent(), 0, "", sentAt, false, false)
    DatabaseFactory.getSmsDatabase(context).insertMessageInbox(IncomingEncryptedMessage(text, body))
  }

  /**
   * Runs the main looper and sleeps 20 ms per pass for up to 10 seconds. A final idle flushes work
   * posted at the end. A timeout does not fail here; the assertions that follow catch it.
   */
  private fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun twoPickedConversationsAreExportedAsHtmlWithTheirMessages() {
    TestAccounts.registerApp(context)
    receive("+905550000051", "Meeting at ten", 1000)
    receive("+905550000052", "Bring the report", 2000)
    receive("+905550000052", "See you tomorrow", 3000)

    val activity = Robolectric.buildActivity(HtmlBackupActivity::class.java).setup().get()
    activity.findViewById<View>(R.id.add_backup).performClick()
    // The list adapter is only set once the conversations have loaded.
    idleUntil { activity.backupAddFragment.listAdapter != null }

    val list = activity.findViewById<RecyclerView>(R.id.html_backup_list)
    val adapter = list.adapter!!
    // One row per sender, so two conversations.
    assertEquals(2, adapter.itemCount)
    // Each position is bound into a new holder of view type 0, and its item view is clicked to
    // pick that conversation.
    for (i in 0 until 2) adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }.itemView.performClick()
    assertEquals(2, activity.viewModel.state.value!!.address.size)

    activity.findViewById<View>(R.id.select_fab).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // The bottom sheet is found by its tag, BOTTOM.
    val sheet = activity.supportFragmentManager.findFragmentByTag("BOTTOM") as HtmlBackupBottomSheetDialogFragment
    sheet.messageCheck.performClick()
    sheet.nextFab.performClick()
    shadowOf(Looper.getMainLooper()).idle()

    val picker = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
    val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AExports")
    // Handing back a tree in the primary volume's Exports folder makes the export write under
    // external storage at the path checked below.
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))

    val root = File(Environment.getExternalStorageDirectory(), "Exports/Vatan/DataExport")
    // The index file may appear before the job finishes, so the loop also waits until no job id is
    // recorded for HtmlBackupJob.
    idleUntil { root.walkTopDown().any { it.name == "chats.html" } && JobDatabase.getInstance(context).getJobIdForKey("HtmlBackupJob") == null }

    // Per-chat pages are HTML files whose grandparent directory is named chats. The !! throws if a
    // file sits too close to the root.
    val pages = root.walkTopDown().filter { it.name.endsWith(".html") && it.parentFile!!.parentFile!!.name == "chats" }.toList()
    val html = pages.joinToString("\n") { it.readText() }
    assertEquals(2, pages.size)
    assertTrue(html, html.contains("Meeting at ten") && html.contains("Bring the report") && html.contains("See you tomorrow"))
    // A chats.html must report 2 messages, matching the second sender's two texts.
    assertTrue(root.walkTopDown().any { it.name == "chats.html" && it.readText().contains("2 messages") })
  }
}
