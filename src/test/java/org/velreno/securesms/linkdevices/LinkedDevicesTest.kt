/*
 * Drives the linked devices screen through linking a second device by the manual code and then
 * unlinking it, and checks that a link without a device key is refused. openManualCode walks the
 * screen until a code and password are shown. sendLink then plays the new device's part: it seals
 * a link URL with that password, posts it to the test server under the code, and queues a
 * PushNotificationReceiveJob that brings it to this device. The order matters, because sendLink
 * reads the code and password from preferences and they only exist after openManualCode.
 */
package org.velreno.securesms.linkdevices

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import org.velreno.securesms.DeviceActivity
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.PushNotificationReceiveJob
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.ecc.Curve
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class LinkedDevicesTest {

  private val app = RuntimeEnvironment.getApplication()

  /**
   * What the new device does: seals its link with the password shown beside the code and hands it
   * in with the code; this device is told of new messages and receives it.
   */
  private fun sendLink(link: String) {
    val password = TextSecurePreferences.getBaykarLinkdevicesPassword(app)
    // The AES key is the 32-byte SHA-256 digest of the password text.
    val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(password.toByteArray()), "AES")
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // A 12-byte IV, used with the 128-bit GCM tag set on the next line.
    val iv = ByteArray(12) { it.toByte() }
    cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
    // The payload is the IV followed by the ciphertext and tag, Base64-encoded, so the first 12
    // bytes carry the IV for decryption.
    TestAccounts.server(app).linkByCode(TextSecurePreferences.getBaykarLinkdevicesCode(app), Base64.encodeBytes(iv + cipher.doFinal(link.toByteArray())))
    ApplicationDependencies.getJobManager().add(PushNotificationReceiveJob())
    // The link button appears only once the link has arrived, so the clicks after sendLink can
    // find it.
    ComposeHost.waitUntil { ComposeHost.exists("linked_devices_link_button") }
  }

  private fun openManualCode(): DeviceActivity {
    val activity = ComposeHost.start(DeviceActivity::class.java)
    ComposeHost.waitUntil { ComposeHost.exists("linked_devices_connect_button") }
    ComposeHost.click("linked_devices_connect_button")
    ComposeHost.click("linked_devices_method_code")
    ComposeHost.click("linked_devices_create_code")
    // Waits for the password text, which shows that the code step has finished.
    ComposeHost.waitUntil { ComposeHost.textsOnScreen().any { it.startsWith("Password: ") } }
    return activity
  }

  @Test
  fun aDeviceLinkedWithTheManualCodeIsListedAndGoesWhenRemoved() {
    TestAccounts.registerApp(app)
    val server = TestAccounts.server(app)
    val activity = openManualCode()

    // The returned identifier is what the link URL carries as uuid.
    val ephemeralId = server.openProvisioningChannel()
    val publicKey = Base64.encodeBytes(Curve.generateKeyPair().publicKey.serialize())
    // Base64 can contain + and /, so the key is URL-encoded inside the query.
    sendLink("sgnl://linkdevice?uuid=$ephemeralId&pub_key=" + Uri.encode(publicKey))
    ComposeHost.click("linked_devices_link_button")
    // A successful link finishes the screen; the refusal test checks that it stays open.
    ComposeHost.waitUntil { activity.isFinishing }
    assertTrue(TextSecurePreferences.isMultiDevice(app))

    val list = ComposeHost.start(DeviceActivity::class.java)
    // Device 1 is this device, so the newly linked one is listed as device 2.
    ComposeHost.waitUntil { ComposeHost.exists(LinkedDevicesTestTags.device(2)) }
    // With a device listed, the toolbar offers help, which opens over the list.
    val menu = org.robolectric.fakes.RoboMenu(list)
    // onCreateOptionsMenu fills the menu, and its first item is the help entry.
    list.onCreateOptionsMenu(menu)
    list.onOptionsItemSelected(menu.getItem(0))
    ComposeHost.waitUntil { ComposeHost.exists("linked_devices_help_dialog") }
    ComposeHost.click("linked_devices_help_ok")
    ComposeHost.click(LinkedDevicesTestTags.unlink(2))
    ComposeHost.click("linked_devices_unlink_confirm")
    ComposeHost.waitUntil { !ComposeHost.exists(LinkedDevicesTestTags.device(2)) }
    // After unlinking, the server lists only device 1 for this account.
    assertEquals(listOf(1L), server.devices(server.account(TextSecurePreferences.getLocalNumber(app))!!).map { it.id })
  }

  @Test
  fun aLinkWithoutTheDeviceKeyIsRefused() {
    TestAccounts.registerApp(app)
    val activity = openManualCode()

    // The link carries a uuid but no pub_key.
    sendLink("sgnl://linkdevice?uuid=" + TestAccounts.server(app).openProvisioningChannel())
    ComposeHost.click("linked_devices_link_button")
    // The refusal is shown as a toast, so the test waits for any toast text before reading it.
    ComposeHost.waitUntil { ShadowToast.getTextOfLatestToast() != null }
    assertEquals("Sorry, this is not a valid device link QR code.", ShadowToast.getTextOfLatestToast())
    assertFalse(activity.isFinishing)
    // A refused link neither closes the screen nor turns on multi-device.
    assertFalse(TextSecurePreferences.isMultiDevice(app))
  }
}
