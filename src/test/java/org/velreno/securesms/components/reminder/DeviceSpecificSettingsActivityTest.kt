/*
 * Starts DeviceSpecificSettingsActivity through ComposeHost. Under Robolectric the app counts as
 * battery optimised, so its battery row has ERROR status with a "Tap to fix" prompt. Tapping the
 * row starts the system request to ignore battery optimisation for this package.
 */
package org.velreno.securesms.components.reminder

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.preferences.presentation.ComposeHost

@RunWith(RobolectricTestRunner::class)
class DeviceSpecificSettingsActivityTest {

  @Test
  fun aBatteryOptimisedAppIsFlaggedAndTheRowOpensTheSystemRequest() {
    val activity = ComposeHost.start(DeviceSpecificSettingsActivity::class.java)
    assertEquals(RowStatus.ERROR, DeviceSpecificSettingsActivity.readState(activity).batterySaver.status)
    assertTrue(ComposeHost.textsOnScreen().contains("Tap to fix"))

    ComposeHost.clickText("Battery optimisation")
    val started = shadowOf(activity).nextStartedActivity
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.action)
    // The request names this app through a package: URI.
    assertEquals("package:${activity.packageName}", started.dataString)
  }
}
