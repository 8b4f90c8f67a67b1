/*
 * Runs the emergency help screen against the test server. A contact is added through the picker
 * and kept in the account's emergency list, a report sends an alert that carries a fixed GPS fix,
 * and the torch button starts `EmergencyTorchService`. Location and camera permissions and a last
 * known GPS fix are set on the shadows before the activity is built, and the checks follow the
 * order of the user's taps.
 */
package org.velreno.securesms.emergency

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.signalservice.api.crypto.SignalServiceCipher
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EmergencyHelpActivityTest {

  private val app = RuntimeEnvironment.getApplication()

  /**
   * Checks `condition` before each wait and fails through `check` once 20 s have passed. Each
   * round sleeps 20 ms of real time and then advances the main looper by 20 ms.
   */
  private fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(20)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
  }

  @Test
  fun aPickedContactIsKeptAndTheAlertWithTheLocationReachesIt() {
    val me = TestAccounts.registerApp(app)
    val other = TestAccounts.other(app)
    val server = TestAccounts.server(app)
    // Both permissions are granted before the activity starts, so it can read the location and use
    // the camera without a permission prompt.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
    val locations = shadowOf(app.getSystemService(LocationManager::class.java))
    locations.setLocationEnabled(true)
    // A fresh GPS fix at 39.92 latitude, -32.85 longitude, stamped with the current time.
    locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
      latitude = 39.92; longitude = -32.85; time = System.currentTimeMillis()
    })

    val screen = Robolectric.buildActivity(EmergencyHelpActivity::class.java).setup().get()
    screen.findViewById<View>(R.id.btn_add_emergency_contact).performClick()
    val picker = shadowOf(screen).nextStartedActivityForResult
    // Answers the picker with a one-element "contacts" list holding the other account's number.
    shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("contacts", arrayListOf(other.number)))

    // The list is kept on the server and the contact is shown.
    val list = screen.findViewById<RecyclerView>(R.id.emergency_contacts_list)
    // Waits on both sides: the server must hold exactly that number as the emergency list, and the
    // adapter must show one row.
    waitUntil { server.account(me)!!.emergencyUsers == listOf(other.number) && list.adapter!!.itemCount == 1 }
    assertEquals(View.VISIBLE, list.visibility)

    screen.findViewById<View>(R.id.btn_report_emergency).performClick()
    // The report shows a dialog; the wait ends once the latest dialog is a showing AlertDialog.
    waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    assertEquals(app.getString(R.string.emergency_report_dialog_message, app.getString(R.string.app_name_gradle)),
                 ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

    // The contact's account holds the alert: its text with the coordinates, and the place.
    val cipher = SignalServiceCipher(SignalServiceAddress(other.number), other.store)
    // The queue is read with no further wait, so the alert must already be on the server by the
    // time the dialog is showing.
    val messages = server.pending(server.account(other.number)!!, 1).filter { it.source == me }
      .map { cipher.decrypt(app, it, cipher.decrypt(it, it.content)).dataMessage.get() }
    // `single` also requires that exactly one of the messages from `me` starts with the alert
    // header.
    val alert = messages.single { it.body.orNull()?.startsWith(app.getString(R.string.emergency_alert_message_header)) == true }
    // 39.92 and -32.85 must be written to four decimals, with the negative longitude shown as
    // "32.8500 W". On failure, the assertion message is the whole body.
    assertTrue(alert.body.get(), alert.body.get().endsWith("39.9200 N, 32.8500 W"))

    // The torch button hands the light on to the torch service.
    screen.findViewById<View>(R.id.btn_flashlight).performClick()
    // Drains the started services until one is the torch service; `any` stops at the first match.
    assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == EmergencyTorchService::class.java.name })
  }
}
