/*
 * The linked-devices screen the settings root opens: hosts LinkedDevicesNavHost, shows the help
 * item in the toolbar while the device list offers help and hands its clicks to the list, asks for
 * the camera before the scanner opens, and closes when the flow ends.
 */
package org.velreno.securesms

import android.Manifest
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.compose.setContent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import org.msb.vatan.R
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.linkdevices.LinkedDevicesNavHost
import org.velreno.securesms.permissions.Permissions

class DeviceActivity : BaseActivity() {

  /**
   * Conflated, so help taps made before the nav host collects are merged into one pending signal
   * rather than queued, and trySend never has to suspend.
   */
  private val helpClicks = Channel<Unit>(Channel.CONFLATED)
  /**
   * The nav host's callback sets this, and the menu reads it when it is rebuilt. That is why the
   * callback calls invalidateOptionsMenu() right after setting it.
   */
  private var helpAvailable = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.DeviceActivity_linked_devices)
    setContent {
      AppComposeTheme {
        LinkedDevicesNavHost(
          startOnScan = false,
          helpClicks = helpClicks.receiveAsFlow(),
          onHelpAvailableChange = { available ->
            helpAvailable = available
            invalidateOptionsMenu()
          },
          requestCamera = ::requestCamera,
          onFinish = ::finish
        )
      }
    }
  }

  /**
   * Asks for the camera only if it is not held yet. If it is granted, onGranted runs; if it is
   * denied, a toast explains that scanning needs the camera and then onDenied runs.
   */
  private fun requestCamera(onGranted: () -> Unit, onDenied: () -> Unit) {
    Permissions.with(this)
      .request(Manifest.permission.CAMERA)
      .ifNecessary()
      .withPermanentDenialDialog(getString(R.string.DeviceActivity_signal_needs_the_camera_permission_in_order_to_scan_a_qr_code))
      .onAllGranted { onGranted() }
      .onAnyDenied {
        Toast.makeText(this, R.string.DeviceActivity_unable_to_scan_a_qr_code_without_the_camera_permission, Toast.LENGTH_LONG).show()
        onDenied()
      }
      .execute()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Passes the system's answer on to Permissions, which is what reaches the onAllGranted or
    // onAnyDenied callbacks registered in requestCamera.
    Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // The help item is added only while helpAvailable is true. Returning true still shows the
    // menu, which may be empty.
    if (helpAvailable) {
      menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.DeviceActivity_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Turns the toolbar tap into a signal on the channel, which the nav host collects as a flow.
      MENU_HELP -> helpClicks.trySend(Unit)
      // Up goes through the back dispatcher instead of calling finish directly, so any registered
      // back callbacks handle it first.
      android.R.id.home -> onBackPressedDispatcher.onBackPressed()
      else -> return super.onOptionsItemSelected(item)
    }
    return true
  }

  companion object {
    /**
     * Id of the help menu item. It only has to differ from android.R.id.home and from any other
     * item in this menu.
     */
    private const val MENU_HELP = 1
  }
}
