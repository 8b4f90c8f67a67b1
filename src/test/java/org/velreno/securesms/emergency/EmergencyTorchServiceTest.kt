/*
 * Checks `EmergencyTorchService` on a shadow camera "0" that has a flash unit. `setFlash` lights
 * the torch steadily, while `setStrobe` switches the service to blinking and, when turned off,
 * darkens the torch and stops the service. `run` turns each static request into a start command on
 * one reused service instance, and `state` is read after each command. A second test pins how
 * `MGRSCoord` writes positions and where it refuses them.
 */
package org.velreno.securesms.emergency

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.mgrs.geom.Angle
import org.velreno.securesms.mgrs.geom.coords.MGRSCoord

@RunWith(RobolectricTestRunner::class)
class EmergencyTorchServiceTest {

  private val context = RuntimeEnvironment.getApplication()
  private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

  /**
   * Reads the shadow's torch mode for camera "0", the camera that the first test registers.
   */
  private fun torch(): Boolean = shadowOf(cameraManager).getTorchMode("0")

  /** Runs what setFlash/setStrobe asked the service to do. */
  private fun run(service: org.robolectric.android.controller.ServiceController<EmergencyTorchService>?, request: () -> Unit): org.robolectric.android.controller.ServiceController<EmergencyTorchService> {
    // The request only sends a start intent. This takes that intent, builds and creates the
    // service the first time, and reuses `service` on later calls so that all the commands reach
    // one instance.
    request()
    val intent = shadowOf(context).nextStartedService
    val controller = service ?: Robolectric.buildService(EmergencyTorchService::class.java, intent).create()
    controller.withIntent(intent).startCommand(0, 1)
    return controller
  }

  @Test
  fun flashLightsTheTorchAndStrobeBlinksItInsteadUntilSwitchedOff() {
    // Camera "0" reports a flash unit, so the service has a torch to switch.
    val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
    shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
    shadowOf(cameraManager).addCamera("0", characteristics)

    val service = run(null) { EmergencyTorchService.setFlash(context, true) }
    assertTrue(torch())
    assertEquals(TorchState(flashOn = true), EmergencyTorchService.state.value)

    run(service) { EmergencyTorchService.setStrobe(context, true) }
    assertEquals(TorchState(strobeOn = true), EmergencyTorchService.state.value)
    // Runs the first strobe step, then advances 100 ms and expects the torch to have changed state
    // in between.
    ShadowLooper.idleMainLooper()
    val lit = torch()
    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
    assertNotEquals(lit, torch())

    run(service) { EmergencyTorchService.setStrobe(context, false) }
    assertFalse(torch())
    // Turning the strobe off also makes the service stop itself.
    assertTrue(shadowOf(service.get()).isStoppedBySelf)
  }

  @Test
  fun locationsAreWrittenAsMgrsAndThePolarRegionsAreRefused() {
    // Standard MGRS cases: (0, 0) falls in zone 31N, and 60N 5E lands in 32V because of the
    // widened Norway zone. 86N is above the 84N limit of UTM-based MGRS, so it is refused.
    assertEquals("31N AA 66021 00000", MGRSCoord.fromLatLon(Angle.fromDegrees(0.0), Angle.fromDegrees(0.0)).toString())
    assertEquals("32V", MGRSCoord.fromLatLon(Angle.fromDegrees(60.0), Angle.fromDegrees(5.0)).toString().substring(0, 3))
    assertThrows(IllegalArgumentException::class.java) { MGRSCoord.fromLatLon(Angle.fromDegrees(86.0), Angle.fromDegrees(0.0)) }
  }
}
