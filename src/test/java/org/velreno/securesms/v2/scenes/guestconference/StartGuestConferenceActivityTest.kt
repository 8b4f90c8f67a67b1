/*
 * Opens the guest conference screen from the chats menu and checks that its start button sends the
 * fetched link to a browser. The test builds the activity from the menu's intent and polls the
 * view model's LiveData until a link arrives or ten seconds pass. It then clicks start and
 * inspects the next started intent.
 */
package org.velreno.securesms.v2.scenes.guestconference

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.testing.MainMenu
import org.velreno.securesms.testing.TestAccounts

/** The chats menu's guest conference: the screen it opens asks the server for a conference link and hands it to the browser. */
@RunWith(RobolectricTestRunner::class)
class StartGuestConferenceActivityTest {

  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun theGuestConferenceItemFetchesAConferenceLinkAndStartOpensItInTheBrowser() {
    TestAccounts.registerApp(app)
    val open = MainMenu.choose(R.id.conversation_list_guest_conference)
    // The menu item must target StartGuestConferenceActivity; the same intent then builds the
    // screen.
    assertEquals(StartGuestConferenceActivity::class.java.name, open.component!!.className)

    val screen = Robolectric.buildActivity(StartGuestConferenceActivity::class.java, open).setup().get()
    val link = ViewModelProvider(screen)[StartGuestConferenceViewModel::class.java].guestConferenceUrlLiveData
    val end = System.currentTimeMillis() + 10_000
    // The loop ends on a value or at the deadline; a timeout does not fail here, so the intent
    // checks below report it.
    while (link.value == null && System.currentTimeMillis() < end) {
      // Idling runs queued main-thread work, such as a posted result, and the sleep leaves time
      // for background work.
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
    screen.findViewById<View>(R.id.start_button).performClick()
    val browser = shadowOf(screen).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, browser.action)
    // The pattern requires https, a /conference/ path segment of 16 word characters and a token of
    // 36 hex digits and hyphens; the link itself is the failure message.
    assertTrue(browser.dataString!!, browser.dataString!!.matches(Regex("https://.+/conference/\\w{16}/\\?token=[-0-9a-f]{36}")))
  }
}
