/*
 * Lets at most one contact check run at a time, using an atomic flag.
 */
package org.velreno.securesms.crypto.kw2

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Single-flight latch: only the first caller of [tryStart] may run until
 * [finish] is called.
 */
class ContactCheckLatch {
    /**
     * Public field, so code holding the latch can read or set the flag directly.
     */
    @JvmField
    val running = AtomicBoolean(false)

    /** Returns true when the caller may start work, false when a run is already in flight. */
    fun tryStart(): Boolean = running.compareAndSet(false, true)

    /**
     * Must follow every tryStart that returned true; otherwise tryStart returns false forever.
     */
    fun finish() {
        running.set(false)
    }
}
