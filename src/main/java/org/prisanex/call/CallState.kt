package org.prisanex.call

/**
 * Where a call stands, from creation to its end; stored by name in the call log.
 */
enum class CallState {
    IDLE,
    CALLING,
    CONNECTING,
    CONNECTED,
    LOCAL_RINGING,
    REMOTE_RINGING,
    ANSWERING,
    STARTED,
    RECONNECTING,
    ENDED,
    FAILED
}
