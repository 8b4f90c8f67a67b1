/*
 * Holds one channel id behind a lock, and each set overwrites the previous one. A successful take
 * returns the id once, and later takes yield null until it is set again.
 */
package org.prisanex.call

/**
 * Remembers the PTT channel that was detached, so it can be rejoined later.
 */
class PttRejoinState {
    private val lock = Any()
    private var channelId: String? = null

    fun setDetachedChannelId(channelId: String?) {
        synchronized(lock) { this.channelId = channelId }
    }

    /** The channel to rejoin, consuming it; null without consuming when [callKeyRejected] is set. */
    fun takeForRejoin(callKeyRejected: Boolean): String? =
        synchronized(lock) {
            // A rejected key leaves the stored id in place for a later take.
            if (callKeyRejected) {
                null
            } else {
                channelId.also { channelId = null }
            }
        }
}
