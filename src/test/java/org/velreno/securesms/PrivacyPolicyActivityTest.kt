/*
 * Drives the privacy policy screen in two states. With a registered account, accepting sets a
 * local preference, records the acceptance on the test server and starts the main activity.
 * Without registration, the accept button starts nothing. The server record arrives
 * asynchronously, so the first test idles the main looper until the server reports a time or ten
 * seconds pass.
 */
package org.velreno.securesms

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyActivityTest {

  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun acceptingThePolicyKeepsItOnTheDeviceTellsTheServiceAndOpensTheMainScreen() {
    val me = TestAccounts.registerApp(app)
    // Both the test account and the push-registered flag are set here; the second test sets
    // neither, and there the click is ignored.
    TextSecurePreferences.setPushRegistered(app, true)
    val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
    assertEquals(app.getString(R.string.privacy_policy_toolbar_header), activity.supportActionBar!!.title)

    activity.findViewById<android.view.View>(R.id.privacy_policy_accept_button).performClick()

    assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    assertTrue(activity.isFinishing)
    // The flag is read directly from the default shared preferences under its key, so the test
    // checks the stored value itself.
    assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_status_privacy_policy", false))
    val end = System.currentTimeMillis() + 10_000
    while (TestAccounts.server(app).services.privacyPolicyAcceptedAt(me) == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
    // The polling loop ends silently on timeout, so this assertion is what fails if the service
    // never recorded the acceptance.
    assertNotNull(TestAccounts.server(app).services.privacyPolicyAcceptedAt(me))
  }

  @Test
  fun beforeRegistrationTheAcceptButtonDoesNothing() {
    val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
    activity.findViewById<android.view.View>(R.id.privacy_policy_accept_button).performClick()
    // nextStartedActivity is null when no activity was started, which is the whole check here.
    assertNull(shadowOf(activity).nextStartedActivity)
  }
}
