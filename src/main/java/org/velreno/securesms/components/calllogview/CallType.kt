package org.velreno.securesms.components.calllogview

/**
 * How a call shows in a conversation: its direction, and whether it went unanswered.
 */
enum class CallType {
    OUTGOING,
    INCOMING,
    MISSED_OUTGOING,
    MISSED_INCOMING
}
