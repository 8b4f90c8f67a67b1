package org.prisanex.call

/**
 * Always passes CallManager.application as the context, never a caller's context.
 */
internal fun startCallUi() {
    ActiveCallRoom.startCallUI(CallManager.application)
}
