/*
 * Tells the user that the app needs a device screen lock and opens the system page to set one;
 * closes its activity once the device is secured.
 */
package org.velreno.securesms.appUsageBlocking

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dd.CircularProgressButton
import org.msb.vatan.R
import org.velreno.securesms.LoggingFragment

class CompulsoryProtectionBlockingFragment : LoggingFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.compulsory_protection_blocking_fragment, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<TextView>(R.id.pin_title).setText(R.string.CompulsoryProtectionBlockingFragment__title)
    view.findViewById<TextView>(R.id.pin_description).setText(R.string.CompulsoryProtectionBlockingFragment__description)
    // ACTION_SET_NEW_PASSWORD opens the system page for choosing a lock.
    view.findViewById<CircularProgressButton>(R.id.create_pin).setOnClickListener {
      try {
        startActivity(Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD))
      } catch (e: ActivityNotFoundException) {
        // Used when no activity handles the new-password intent: the general security settings
        // page.
        startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
      }
    }
  }

  /**
   * Checked on each resume, so coming back from the settings page with a PIN, pattern or password
   * set closes the blocking activity. Without a lock, the activity stays open.
   */
  override fun onResume() {
    super.onResume()
    val keyguard = requireContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    if (keyguard.isDeviceSecure) requireActivity().finish()
  }
}
