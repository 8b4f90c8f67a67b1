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
import org.velreno.securesms.broadcast.LicenseCheckListener
import org.velreno.securesms.testing.FakeAndroidKeyStore
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class LicenseCheckTest {

  private val app = RuntimeEnvironment.getApplication()
  private val keys = LicenseTestKeys()
  private val now = System.currentTimeMillis() / 1000

  @Before
  fun setUp() {
    FakeAndroidKeyStore.install()
    keys.install()
  }

  @After
  fun tearDown() {
    LicenseTestKeys.setInstance(null)
    AppUsageBlockingActivity.clearLicenseLockShowing()
  }

  private fun lockScreen(): AppUsageBlockingActivity {
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(AppUsageBlockingActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(AppUsageBlockingActivity::class.java, intent).setup().get()
  }

  @Test
  fun theLicenceServerRefusesSoThePeriodicCheckLocksTheApp() {
    TextSecurePreferences.setPushRegistered(app, true)
    LicenseCheckListener.schedule(app)

    val end = System.currentTimeMillis() + 10_000
    while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) Thread.sleep(20)
    assertEquals("No licence is issued by this server", LicenseStore.getNoValidLicenseReason(app))
    assertEquals(LicenseState.LOCKED, LicenseEvaluator.evaluate(app))
    assertTrue(TextSecurePreferences.getLicenseCheckTime(app) > System.currentTimeMillis() + LicenseCheckListener.BASE_INTERVAL - 60_000)

    val activity = lockScreen()
    assertEquals(app.getString(R.string.LicenseLockedBlockingFragment__title_no_license), activity.findViewById<TextView>(R.id.pin_title).text)
    activity.onBackPressedDispatcher.onBackPressed()
    assertFalse(activity.isFinishing)
    activity.findViewById<android.view.View>(R.id.license_locked_exit_button).performClick()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun anAbsentOrExpiredTokenLocksAndTheWarningTimeWarns() {
    assertEquals(LicenseState.LOCKED, LicenseEvaluator.evaluate(app))

    LicenseStore.setToken(app, keys.token(keys.claims(wrn = now + 3600, exp = now + 7200)))
    assertEquals(LicenseState.NORMAL, LicenseEvaluator.evaluate(app))
    LicenseStore.setToken(app, keys.token(keys.claims(wrn = now - 60, exp = now + 7200)))
    assertEquals(LicenseState.WARNING, LicenseEvaluator.evaluate(app))

    // The server's time is past the expiry: a device clock set back does not unlock.
    LicenseClock.observe(app, (now + 7201) * 1000)
    assertEquals(LicenseState.LOCKED, LicenseEvaluator.evaluate(app))

    AppUsageBlockingActivity.startLicenseLockedActivity(app)
    val description = lockScreen().findViewById<TextView>(R.id.pin_description).text.toString()
    assertTrue(description.startsWith(app.getString(R.string.LicenseLockedBlockingFragment__description_expired)))
    assertTrue(description.endsWith(app.getString(R.string.LicenseLockedBlockingFragment__support_code, "S-42")))
  }

  @Test
  fun aRecordedRefusalLocksUntilCleared() {
    LicenseStore.setToken(app, keys.token(keys.claims(wrn = now + 3600, exp = now + 7200)))
    LicenseStore.recordInvalidTokenReceived(app)
    assertEquals(LicenseState.LOCKED, LicenseEvaluator.evaluate(app))
    LicenseStore.clearInvalidTokenRecorded(app)
    assertEquals(LicenseState.NORMAL, LicenseEvaluator.evaluate(app))

    LicenseTestKeys.setInstance(LicenseTestKeys().registry)
    assertEquals(LicenseState.LOCKED, LicenseEvaluator.evaluate(app))
  }
}
