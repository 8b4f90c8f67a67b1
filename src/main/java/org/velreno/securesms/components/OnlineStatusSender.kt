/*
 * Tells the server whether the user has the app open: online when the main screen shows (again
 * whenever the list of conversations changes), offline on logout. A start that is not forced is
 * skipped while the last status sent was already online.
 */
package org.velreno.securesms.components

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.concurrent.SignalExecutors
import java.io.IOException

class OnlineStatusSender {

    @Volatile
    private var lastSent: Boolean? = null

    fun onOnlineStarted(force: Boolean) {
        if (!force && lastSent == true) return
        send(true)
    }

    fun onOnlineStopped() {
        send(false)
    }

    private fun send(online: Boolean) {
        lastSent = online
        SignalExecutors.BOUNDED.execute {
            try {
                ApplicationDependencies.getSignalServiceAccountManager().setOnlineStatus(online)
            } catch (e: IOException) {
                Log.w(TAG, "Sending the online status failed", e)
                lastSent = null
            }
        }
    }

    companion object {
        private const val TAG = "OnlineStatusSender"
    }
}
