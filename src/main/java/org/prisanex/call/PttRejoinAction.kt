package org.prisanex.call

/**
 * Rejoins the push-to-talk channel a call interrupted, once the call ends.
 */
fun interface PttRejoinAction {
    fun rejoin(channelId: String)
}
