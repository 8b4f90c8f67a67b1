/*
 * Lets one action through per time window: the first call runs at once, calls within the window
 * after it are dropped.
 */
package org.velreno.securesms.util

import android.os.SystemClock

class Throttler(private val thresholdMs: Long) {

    private var lastRun = 0L

    fun publish(runnable: Runnable) {
        val now = SystemClock.elapsedRealtime()
        if (lastRun != 0L && now - lastRun < thresholdMs) return
        lastRun = now
        runnable.run()
    }
}
