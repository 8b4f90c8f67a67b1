/*
 * Holds the app's unlocked state. CLEAR_KEY locks the app again (screens ask for the passphrase
 * on their next start) and tells the app's receivers the key was cleared, which stops voice note
 * playback; LOCK_ENABLED_EVENT is sent when the screen lock setting changes.
 */
package org.velreno.securesms.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import org.ApplicationContext
import org.velreno.securesms.logging.Log

class KeyCachingService : Service() {

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    when (intent?.action) {
      CLEAR_KEY_ACTION -> {
        Log.i(TAG, "Clearing the cached key")
        ApplicationContext.setIsPassphraseRequired(true)
        sendBroadcast(Intent(CLEAR_KEY_EVENT).setPackage(packageName))
      }
      LOCK_ENABLED_EVENT -> Log.i(TAG, "Screen lock setting changed")
    }
    stopSelf(startId)
    return START_NOT_STICKY
  }

  override fun onBind(intent: Intent?): IBinder? = null

  companion object {
    private const val TAG = "KeyCachingService"

    const val CLEAR_KEY_ACTION   = "org.msb.vatan.service.action.CLEAR_KEY"
    const val LOCK_ENABLED_EVENT = "org.msb.vatan.service.action.LOCK_ENABLED_EVENT"

    /** The event KeyClearedReceiver listens for. */
    const val CLEAR_KEY_EVENT = "org.msb.vatantest.service.action.CLEAR_KEY_EVENT"
  }
}
