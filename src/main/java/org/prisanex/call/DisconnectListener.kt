package org.prisanex.call

/**
 * Observes the [io.livekit.android.room.Room.disconnectEvents] flow and handles
 * room disconnection scenarios, including missed-call notifications and call state
 * cleanup.
 *
 * This class is responsible for reacting to all disconnection events originating
 * from the currently active LiveKit [io.livekit.android.room.Room].
 *
 * The following actions are performed on disconnection:
 * - **Missed call handling** — if an incoming call ends without ever being answered
 *   (and was not answered elsewhere), a missed-call notification is posted via the
 *   provider in [org.prisanex.call.notification.CallNotificationProviderHolder].
 * - **State update** — the global call state is set to [CallState.ENDED] with the
 *   call end or failure reason and the timestamp at which the call ended.
 * - **Room cleanup** — [org.prisanex.call.ActiveCallRoom.endActiveCallRoom] is called after
 *   a 1-second delay.
 *
 * It continuously listens for new [io.livekit.android.events.RoomEvent.Disconnected]
 * events emitted by the LiveKit SDK.
 */
class DisconnectListener {

    /**
     * Starts collecting disconnect events from the active [io.livekit.android.room.Room]
     * and processes them for the duration of the owning coroutine scope.
     *
     * If [org.prisanex.call.ActiveCallRoom.currentRoom] is `null` (i.e., no room is currently
     * active), the function returns immediately without subscribing to any flow.
     *
     * Once subscribed, the collector will remain active — and therefore keep the coroutine
     * suspended — until the enclosing [kotlinx.coroutines.CoroutineScope] is cancelled.
     */
    suspend fun listen () {
        // Every disconnect event goes to the shared DisconnectCollector. With no current room or
        // no disconnectEvents flow, this returns at once. Otherwise it stays suspended until the
        // coroutine is cancelled.
        ActiveCallRoom.currentRoom?.disconnectEvents?.collect (DisconnectCollector)
    }
}
