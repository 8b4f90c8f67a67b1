/*
 * Tells the open conversation screens that a thread's pinned messages changed, so they reload
 * their pin bar.
 */
package org.velreno.securesms.conversation

import java.util.concurrent.CopyOnWriteArraySet

object PinnedMessageCallback {

    fun interface Listener {
        fun onPinnedMessageChanged()
    }

    private val listeners = CopyOnWriteArraySet<Listener>()

    @JvmStatic
    fun addListener(listener: Listener) { listeners.add(listener) }

    @JvmStatic
    fun removeListener(listener: Listener) { listeners.remove(listener) }

    @JvmStatic
    fun notifyPinnedMessageChanged() {
        listeners.forEach { it.onPinnedMessageChanged() }
    }
}
