/*
 * The screen that blocks use of the app: the licence lock (LicenseLockedBlockingFragment), started
 * by LicenseCheckJob and dismissed by it once the licence is valid again, or the compulsory
 * protection notice (CompulsoryProtectionBlockingFragment) that asks for a device screen lock.
 * While the licence lock shows, back does not leave it.
 */
package org.velreno.securesms.appUsageBlocking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedCallback
import java.lang.ref.WeakReference
import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity

class AppUsageBlockingActivity : PassphraseRequiredActivity() {

  override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
    setContentView(R.layout.app_usage_blocking_activity)

    val licenseLocked = intent.getBooleanExtra(LICENSE_LOCKED_EXTRA, false)
    if (licenseLocked) {
      showingActivity = WeakReference(this)
      onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {}
      })
    }

    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction()
        .replace(R.id.app_usage_blocking_container, if (licenseLocked) LicenseLockedBlockingFragment() else CompulsoryProtectionBlockingFragment())
        .commit()
    }
  }

  companion object {
    private const val LICENSE_LOCKED_EXTRA = "license_locked_extra"

    @Volatile private var licenseLockShowing = false
    @Volatile private var showingActivity: WeakReference<AppUsageBlockingActivity>? = null

    /** Starts the licence lock over the app, once: while it shows, further calls do nothing. */
    @JvmStatic
    fun startLicenseLockedActivity(context: Context) {
      if (licenseLockShowing) return
      licenseLockShowing = true
      context.startActivity(
        Intent(context, AppUsageBlockingActivity::class.java)
          .putExtra(LICENSE_LOCKED_EXTRA, true)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
      )
    }

    /** Closes the licence lock when it shows. */
    @JvmStatic
    fun dismissLicenseLockedActivityIfShowing(context: Context) {
      if (!licenseLockShowing) return
      val activity = showingActivity?.get()
      clearLicenseLockShowing()
      if (activity != null) Handler(Looper.getMainLooper()).post { activity.finish() }
    }

    @JvmStatic
    fun clearLicenseLockShowing() {
      licenseLockShowing = false
      showingActivity = null
    }
  }
}
