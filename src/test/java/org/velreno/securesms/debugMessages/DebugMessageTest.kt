/*
 * Drives the debug message screen through Robolectric and checks what its forms leave in the app's
 * database or on the test server. Each test opens the screen, picks a menu button, fills the form,
 * and answers the contact picker that the insert or send button starts. It then polls the `sms` or
 * `part` tables, or the server's pending envelopes, until the expected rows appear. `online` runs
 * before every test and gives the active network the internet capability, and every test registers
 * the app through `TestAccounts` before it opens the screen.
 */
package org.velreno.securesms.debugMessages

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.velreno.securesms.PushContactSelectionActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.MmsSmsColumns
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.signalservice.api.crypto.SignalServiceCipher
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DebugMessageTest {

  /**
   * Shared by every helper and test; the database, the thread lookups and the string resources all
   * go through this one application.
   */
  private val app = RuntimeEnvironment.getApplication()

  /**
   * Without the internet capability on the active network, the screen's work could see the device
   * as offline, so this runs before each test.
   */
  @Before
  fun online() {
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
      ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
  }

  /**
   * Polls `what` until it returns non-null, for at most 20 s of wall time. Between tries it
   * advances the main looper's fake clock by 20 ms and then sleeps 20 ms of real time, so both
   * posted main-thread work and background threads can make progress. On timeout it throws an
   * AssertionError, so a test fails instead of hanging.
   */
  private fun <T> waitFor(what: () -> T?): T {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
      what()?.let { return it }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
      Thread.sleep(20)
    }
    throw AssertionError("timed out")
  }

  /** Opens the debug screen, picks [button] in its menu, fills the form and returns the screen. */
  private fun openForm(button: Int, text: String, count: String): Activity {
    // `setup()` takes the activity through create, start and resume, so its menu buttons exist
    // before they are clicked.
    val activity = Robolectric.buildActivity(DebugMessageActivity::class.java).setup().get()
    activity.findViewById<TextView>(button).performClick()
    // The click only posts work to the main looper; the form's fields are looked up only after
    // that pending work has run.
    shadowOf(Looper.getMainLooper()).idle()
    activity.findViewById<EditText>(R.id.text_message).setText(text)
    activity.findViewById<EditText>(R.id.text_message_count).setText(count)
    return activity
  }

  /** Answers the contact picker the form's button opened with [number]. */
  private fun pick(activity: Activity, number: String) {
    // Takes, and so consumes, the last intent the activity started for a result, and fails unless
    // it targets the contact picker.
    val picker = shadowOf(activity).nextStartedActivityForResult
    assertEquals(PushContactSelectionActivity::class.java.name, picker.intent.component!!.className)
    // Replies with RESULT_OK and a one-element "contacts" list, which is the shape the screen
    // reads the chosen number from.
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("contacts", arrayListOf(number)))
  }

  /**
   * Returns (body, type) for every SMS row in the number's thread, in insertion order by `_id`.
   * The list is built inside `use`, because the cursor is closed once the block ends.
   */
  private fun smsRows(number: String): List<Pair<String, Long>> {
    val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(number))
    DatabaseFactory.getWritableDatabase(app).rawQuery("SELECT body, type FROM sms WHERE thread_id = ? ORDER BY _id", arrayOf(threadId.toString())).use { c ->
      return generateSequence { if (c.moveToNext()) c.getString(0) to c.getLong(1) else null }.toList()
    }
  }

  @Test
  fun theInsertFormLeavesNumberedIncomingTestMessagesInTheContactsThread() {
    TestAccounts.registerApp(app)
    val number = TestAccounts.newNumber()
    // With the text "hello" and a count of "3", the insert is expected to add three bodies
    // numbered from 1: "hello - 1" to "hello - 3".
    val activity = openForm(R.id.debug_message_data_insert_fragment_button, "hello", "3")
    activity.findViewById<CheckBox>(R.id.incoming_insert_checkbox).isChecked = true
    activity.findViewById<TextView>(R.id.insert_debug_message).performClick()
    pick(activity, number)

    // Waits until there are exactly three rows; a different count keeps the wait going until it
    // times out.
    val rows = waitFor { smsRows(number).takeIf { it.size == 3 } }
    assertEquals(listOf("hello - 1", "hello - 2", "hello - 3"), rows.map { it.first })
    // With only the incoming box checked, every row must carry an inbox type.
    rows.forEach { assertEquals(true, MmsSmsColumns.Types.isInboxType(it.second)) }
  }

  @Test
  fun aBulkInsertWritesTheOutgoingTestMessagesInBatches() {
    TestAccounts.registerApp(app)
    val number = TestAccounts.newNumber()
    val activity = openForm(R.id.debug_message_data_insert_fragment_button, "bulk", "3")
    activity.findViewById<CheckBox>(R.id.outgoing_insert_checkbox).isChecked = true
    activity.findViewById<CheckBox>(R.id.bulk_insert_checkbox).isChecked = true
    // Batch size 2 for 3 messages; the rows are compared as a set below, so their order is not
    // checked here.
    activity.findViewById<EditText>(R.id.bulk_insert_count).setText("2")
    activity.findViewById<TextView>(R.id.insert_debug_message).performClick()
    pick(activity, number)

    val rows = waitFor { smsRows(number).takeIf { it.size == 3 } }
    assertEquals(setOf("bulk - 1", "bulk - 2", "bulk - 3"), rows.map { it.first }.toSet())
    rows.forEach { assertEquals(true, MmsSmsColumns.Types.isOutgoingMessageType(it.second)) }
  }

  @Test
  fun aPictureFromTheGalleryIsInsertedAsOftenAsAsked() {
    TestAccounts.registerApp(app)
    val number = TestAccounts.newNumber()
    // Text and count stay empty, because this path inserts pictures and takes its count from the
    // gallery field.
    val activity = openForm(R.id.debug_message_data_insert_fragment_button, "", "")
    activity.findViewById<View>(R.id.gallery_button).performClick()
    val picker = shadowOf(activity).nextStartedActivityForResult
    // Writes a small 4x4 PNG into the cache directory to stand in for the gallery choice; the
    // result below hands it over as a file Uri.
    val picture = File(app.cacheDir, "dot.png").apply {
      outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    // After one picture is chosen, the label shows the formatted "selected" string for a count of
    // 1.
    assertEquals(app.getString(R.string.debug_message_fragment_selected_this_many, 1), activity.findViewById<TextView>(R.id.selected_gallery_count).text.toString())

    // Asks for the picture to be inserted twice, so two image parts are expected in the thread.
    activity.findViewById<EditText>(R.id.send_gallery_count).setText("2")
    activity.findViewById<CheckBox>(R.id.incoming_insert_checkbox).isChecked = true
    activity.findViewById<TextView>(R.id.insert_debug_message).performClick()
    pick(activity, number)

    val db = DatabaseFactory.getWritableDatabase(app)
    waitFor {
      val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(number))
      // The source is a PNG, but the count looks for parts of type image/jpeg, so this wait ends
      // only when the inserted copies carry that type.
      db.rawQuery("SELECT COUNT(*) FROM part JOIN mms ON part.mid = mms._id WHERE mms.thread_id = ? AND part.ct = 'image/jpeg'", arrayOf(threadId.toString()))
        .use { c -> c.moveToFirst(); c.getInt(0) }.takeIf { it == 2 }
    }
  }

  @Test
  fun theInsertFormAsksForAKindOfInsertBeforeAnyContactIsPicked() {
    TestAccounts.registerApp(app)
    val activity = openForm(R.id.debug_message_data_insert_fragment_button, "hello", "3")
    // No incoming or outgoing box is checked, so the button should refuse before it opens the
    // picker.
    activity.findViewById<TextView>(R.id.insert_debug_message).performClick()

    assertEquals(app.getString(R.string.preferences__debug_how_insert), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    // A null here shows that no contact picker was started.
    assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
  }

  @Test
  fun theSendFormSendsEachNumberedTestMessageToTheContact() {
    // `me` is the registered local number, and it is the source the contact's envelopes are
    // filtered by.
    val me = TestAccounts.registerApp(app)
    val other = TestAccounts.other(app)
    val server = TestAccounts.server(app)
    val activity = openForm(R.id.debug_message_fragment_button, "ping", "2")
    activity.findViewById<TextView>(R.id.send_debug_message).performClick()
    pick(activity, other.number)

    // Waits for exactly two envelopes from `me` in the other account's pending queue on the test
    // server.
    val envelopes = waitFor { server.pending(server.account(other.number)!!, 1).filter { it.source == me }.takeIf { it.size == 2 } }
    val cipher = SignalServiceCipher(SignalServiceAddress(other.number), other.store)
    // Each envelope is decrypted with the other account's store, so the bodies are read as the
    // receiver would see them.
    val bodies = envelopes.map { cipher.decrypt(app, it, cipher.decrypt(it, it.content)).dataMessage.get().body.get() }
    assertEquals(listOf("ping - 1", "ping - 2"), bodies)
    // Besides reaching the server, both sent messages are also written to the local SMS table of
    // the contact's thread.
    assertEquals(2, smsRows(other.number).size)
  }
}
