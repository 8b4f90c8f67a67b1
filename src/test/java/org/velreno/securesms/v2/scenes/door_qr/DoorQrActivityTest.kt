/*
 * Opens DoorQrActivity through the chats menu item and waits for the door code text to arrive from
 * the server. It then checks that the progress view is gone and that the QR image has a drawable.
 * Finally, the server must map the shown code back to the app's registered number.
 */
package org.velreno.securesms.v2.scenes.door_qr

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.components.SquareImageView
import org.velreno.securesms.testing.MainMenu
import org.velreno.securesms.testing.TestAccounts
import androidx.appcompat.widget.AppCompatTextView
import org.msb.vatan.R

@RunWith(RobolectricTestRunner::class)
class DoorQrActivityTest {

  @Test
  fun theChatsMenuShowsADoorCodeFromTheServerThatTheDoorAccepts() {
    val app = RuntimeEnvironment.getApplication()
    val number = TestAccounts.registerApp(app)
    // MainMenu.choose builds the intent that the chats menu starts for this item id.
    val activity = Robolectric.buildActivity(DoorQrActivity::class.java, MainMenu.choose(R.id.conversation_list_view_door_qr_number)).setup().get()

    val codeView = activity.findViewById<AppCompatTextView>(R.id.tvDoorQrNumber)
    val end = System.currentTimeMillis() + 10_000
    // Idles the main looper every 20 ms for up to 10 seconds until the code text is non-empty; on
    // timeout the assertions below fail.
    while (codeView.text.isNullOrEmpty() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    assertEquals(View.GONE, activity.findViewById<View>(R.id.progressQr).visibility)
    assertNotNull(activity.findViewById<SquareImageView>(R.id.ivDoorQrcode).drawable)
    // checkDoorCode must return the number this account was registered with, which shows the
    // displayed code belongs to it.
    assertEquals(number, TestAccounts.server(app).services.checkDoorCode(codeView.text.toString()))
  }
}
