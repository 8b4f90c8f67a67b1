package org.prisanex.call

import org.prisanex.call.logging.Log

/**
 * Starts the call UI from the [ActiveCallRoom.application] context (see [ActiveCallRoom.startCallUI]).
 * If no application context is available, the active call room is ended instead.
 */
class StartCallUi {

    suspend fun start() {
        // Without an application context the call UI cannot start, so the room is ended instead.
        ActiveCallRoom.application?.let {
            ActiveCallRoom.startCallUI(it)
        } ?: run {
            Log.e(ActiveCallRoom.TAG, "[CALL] Starting activity failed. Reason: application context is null. Room disconnecting..")
            ActiveCallRoom.endActiveCallRoom()
        }
    }
}

/**
 * Always passes CallManager.application as the context, never a caller's context.
 */
internal fun startCallUi() {
    ActiveCallRoom.startCallUI(CallManager.application)
}
