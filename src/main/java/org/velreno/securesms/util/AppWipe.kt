/*
 * Erases the app's own data and then ends the process, at most once per process. wipeAndExit
 * claims the started flag and flushes exception reports. It then clears the registration flags,
 * deletes the external app directory and asks ActivityManager to clear user data. If that call
 * returns false or throws, it falls back to a manual path, in order: stop background work, clear
 * preferences, delete data directories, then delete keystore entries. selfInitiated is a separate
 * volatile flag that callers set and clear, and that only isSelfInitiated reads here.
 */
package org.velreno.securesms.util

import android.app.ActivityManager
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import java.io.File
import java.security.KeyStore
import java.util.concurrent.atomic.AtomicBoolean
import org.msb.vatan.R
import org.velreno.securesms.logging.Log

/**
 * Local app wipe: deletes the app's own data so the next launch starts as if freshly installed.
 *
 * The external-storage app directory (`/storage/emulated/0/<app_name>`) is not part of the app's
 * user data, so it is deleted separately before the self-wipe.
 */
object AppWipe {

  /** Marks a shutdown that the app initiated itself. */
  @Volatile private var selfInitiated = false

  /**
   * Set once by wipeAndExit and never reset, so isRunning stays true until the process exits.
   */
  private val started = AtomicBoolean(false)

  @JvmStatic
  val isRunning: Boolean
    get() = started.get()

  @JvmStatic
  val isSelfInitiated: Boolean
    get() = selfInitiated

  @JvmStatic
  fun markSelfInitiated() {
    selfInitiated = true
  }

  @JvmStatic
  fun clearSelfInitiated() {
    selfInitiated = false
  }

  /**
   * Erase all app data and terminate the process. Does nothing if a wipe is already in progress.
   *
   * @param context a context of the running app (e.g. the application context).
   */
  @JvmStatic
  fun wipeAndExit(context: Context) {
    // compareAndSet checks and sets in one atomic step, so with concurrent calls only the first
    // proceeds.
    if (!started.compareAndSet(false, true)) {
      Log.i(TAG, "Wipe already in progress; ignoring.")
      return
    }

    // Flush pending exception reports before the process goes away.
    ExceptionHandlerUtil.flush(5_000L)

    // Drop the client-side registration flags.
    TextSecurePreferences.setPushRegistered(context, false)
    TextSecurePreferences.setPromptedPushRegistration(context, false)

    // Remove the external-storage app directory: it is not covered by the app-data wipe below.
    deleteExternalAppDir(context)

    val activityManager =
      context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // A false return and any exception both give cleared = false, so the manual cleanup runs in
    // either case.
    val cleared =
      try {
        activityManager.clearApplicationUserData()
      } catch (e: Exception) {
        Log.w(TAG, "clearApplicationUserData failed.", e)
        false
      }

    if (!cleared) {
      // Fallback when the system wipe fails: do the same cleanup by hand, stopping background
      // work first.
      stopBackgroundWork(context)
      clearInMemoryPrefs(context)
      wipeAppDataDir(context)
      wipeKeystore()
    }

    // Terminate the process.
    Runtime.getRuntime().exit(0)
  }

  /**
   * Stop the background work that could touch the database or preferences while their files are
   * being deleted.
   */
  private fun stopBackgroundWork(context: Context) {
    try {
      val alarmManager = ServiceUtil.getAlarmManager(context)
      // On API 34 and newer, cancelAll removes every alarm at once. Older versions instead probe
      // each manifest receiver for an existing broadcast PendingIntent.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        alarmManager.cancelAll()
      } else {
        val packageInfo =
          context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_RECEIVERS)
        for (info in packageInfo.receivers ?: emptyArray()) {
          val intent = Intent().setClassName(context, info.name)
          // FLAG_NO_CREATE makes getBroadcast return null rather than create an intent just to
          // cancel it. Only intents with request code 0 and this bare class-name intent can match.
          val pendingIntent =
            PendingIntent.getBroadcast(
              context,
              0,
              intent,
              PendingIntentFlags.mutable() or PendingIntent.FLAG_NO_CREATE,
            )
          if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent)
          }
        }
      }

      val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
      jobScheduler.cancelAll()

      NotificationManagerCompat.from(context).cancelAll()
    } catch (e: Exception) {
      // One catch covers alarms, jobs and notifications, so an early failure skips the later
      // cancels.
      Log.w(TAG, "Stopping background work failed.", e)
    }
  }

  /** Clear every SharedPreferences file through the framework so its in-memory cache is emptied too. */
  private fun clearInMemoryPrefs(context: Context) {
    try {
      val sharedPrefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
      // listFiles returns null when the directory is missing, which skips the loop.
      sharedPrefsDir.listFiles()?.forEach { file ->
        if (file.name.endsWith(".xml")) {
          // For example, "app_prefs.xml" becomes "app_prefs", the name getSharedPreferences maps
          // back to that file.
          val prefName = file.name.removeSuffix(".xml")
          // commit writes synchronously, so the cleared state is in place before wipeAppDataDir
          // deletes the directory.
          context
            .getSharedPreferences(prefName, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .commit()
        }
      }
    } catch (e: Exception) {
      Log.w(TAG, "Clearing preferences failed.", e)
    }
  }

  /**
   * Remove the external-storage app directory (`/storage/emulated/0/<app_name>`). App-internal
   * storage does not cover it, so it must be deleted explicitly.
   */
  @Suppress("DEPRECATION")
  private fun deleteExternalAppDir(context: Context) {
    try {
      // Resolved under the shared external storage root, named by the app_name string resource.
      val externalAppDir = File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name))
      if (externalAppDir.exists()) {
        // deleteRecursively returns false if anything remains. A partial delete is logged but not
        // retried.
        if (!externalAppDir.deleteRecursively()) {
          Log.w(TAG, "External app dir could not be fully deleted.")
        }
      }
    } catch (e: Exception) {
      Log.w(TAG, "External app dir delete failed.", e)
    }
  }

  /** Last-resort manual wipe of the internal data dir and all external app directories. */
  private fun wipeAppDataDir(context: Context) {
    try {
      val dataDir = File(context.applicationInfo.dataDir)
      dataDir.listFiles()?.forEach { file ->
        if (file.name != "lib") {
          file.deleteRecursively()
        }
      }

      // These arrays can hold null entries for unavailable volumes, hence filterNotNull.
      val externalDirs = context.getExternalFilesDirs(null) + context.externalCacheDirs
      externalDirs.filterNotNull().forEach { dir -> dir.deleteRecursively() }
    } catch (e: Exception) {
      Log.e(TAG, "Manual data wipe failed.", e)
    }
  }

  /** Remove every entry in the Android Keystore so no key survives the wipe. */
  private fun wipeKeystore() {
    try {
      // The AndroidKeyStore must be loaded with null before aliases can be listed.
      val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
      // toList copies the aliases first, so deleting entries does not disturb the enumeration.
      for (alias in keyStore.aliases().toList()) {
        // A per-entry try lets one failed deletion leave the rest still deleted.
        try {
          keyStore.deleteEntry(alias)
        } catch (e: Exception) {
          Log.w(TAG, "Keystore entry could not be deleted.", e)
        }
      }
    } catch (e: Exception) {
      Log.e(TAG, "Keystore wipe failed.", e)
    }
  }

  private const val TAG = "AppWipe"
}
