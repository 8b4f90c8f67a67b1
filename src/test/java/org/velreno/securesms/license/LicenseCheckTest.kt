/*
 * Checks that, with no licence key registry configured, verification refuses a token and the
 * evaluated state stays LOCKED both before and after a token is stored. It then starts the lock
 * screen and checks that back does not close it while its exit button does. A fake Android key
 * store is installed before each test, and the lock screen's showing flag is cleared after it.
 */
package org.velreno.securesms.license

import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.appUsageBlocking.AppUsageBlockingActivity
import org.velreno.securesms.testing.FakeAndroidKeyStore

/** The licence check as this build has it: no signing key is issued, so no token passes. */
@RunWith(RobolectricTestRunner::class)
class LicenseCheckTest {

  private val app = RuntimeEnvironment.getApplication()

  @Before
  fun setUp() = FakeAndroidKeyStore.install()

  @After
  fun tearDown() = AppUsageBlockingActivity.clearLicenseLockShowing()

  @Test
  fun noTokenPassesAndTheLockScreenHolds() {
    val registry = LicenseKeyRegistry.getInstance(app)
    assertFalse(registry.isConfigured)
    val jws = "eyJhbGciOiJFUzI1NiIsImtpZCI6ImsifQ.eyJleHAiOjk5OTk5OTk5OTl9.AAAA"
    // The verifier reports the unconfigured registry as Invalid with this reason; the cast fails
    // the test if any other Result comes back.
    assertEquals("registry_not_configured", (LicenseTokenVerifier.verify(jws, registry) as LicenseTokenVerifier.Result.Invalid).reason)
    assertEquals(LicenseState.LOCKED, LicenseEvaluator.evaluate(app))
    LicenseStore.setToken(app, jws)
    // Storing a token leaves the outcome unchanged.
    assertEquals(LicenseState.LOCKED, LicenseEvaluator.evaluate(app))

    AppUsageBlockingActivity.startLicenseLockedActivity(app)
    // Robolectric records the started intent without launching it, so the test builds the activity
    // from that intent.
    val intent = shadowOf(app).nextStartedActivity
    val activity = Robolectric.buildActivity(AppUsageBlockingActivity::class.java, intent).setup().get()
    assertEquals(app.getString(R.string.LicenseLockedBlockingFragment__title_expired), activity.findViewById<TextView>(R.id.pin_title).text)
    activity.onBackPressedDispatcher.onBackPressed()
    // Back press leaves the screen open; the exit button below is what finishes it.
    assertFalse(activity.isFinishing)
    activity.findViewById<android.view.View>(R.id.license_locked_exit_button).performClick()
    assertTrue(activity.isFinishing)
  }
}
