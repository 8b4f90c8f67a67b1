/*
 * Checks the blocking screen shown for a device without a screen lock. The screen shows the
 * protection title, its create button starts the system new-password action, and it stays open
 * until the keyguard reports the device secure. The check runs again on resume, so the test flips
 * the shadow keyguard and cycles pause and resume before expecting the activity to finish.
 */
package org.velreno.securesms.appUsageBlocking

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompulsoryProtectionBlockingTest {

  @Test
  fun withoutAScreenLockTheScreenAsksForOneAndClosesOnceTheDeviceIsSecured() {
    val app = RuntimeEnvironment.getApplication()
    val controller = Robolectric.buildActivity(AppUsageBlockingActivity::class.java,
      Intent(app, AppUsageBlockingActivity::class.java).putExtra("root_blocking_extra", false)).setup()
    val activity = controller.get()
    assertEquals(app.getString(R.string.CompulsoryProtectionBlockingFragment__title), activity.findViewById<TextView>(R.id.pin_title).text)

    activity.findViewById<android.view.View>(R.id.create_pin).performClick()
    assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(activity).nextStartedActivity.action)
    // Opening the settings action alone does not close the screen; it waits for the device to be
    // secured.
    assertFalse(activity.isFinishing)

    shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsDeviceSecure(true)
    controller.pause().resume()
    assertTrue(activity.isFinishing)
  }
}
