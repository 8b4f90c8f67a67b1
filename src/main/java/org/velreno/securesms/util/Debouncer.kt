/*
 * Runs only the last action published within the delay, on the main thread, once the delay has
 * passed with no newer one.
 */
package org.velreno.securesms.util

import android.os.Handler
import android.os.Looper

class Debouncer(private val delayMs: Long) {

    private val handler = Handler(Looper.getMainLooper())

    fun publish(runnable: Runnable) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(runnable, delayMs)
    }

    fun clear() {
        handler.removeCallbacksAndMessages(null)
    }
}
