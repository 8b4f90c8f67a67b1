// Stand-in for the LiveKit SDK's entry point. WebRTC's native library cannot load on the JVM, so
// the rooms it creates talk to the in-memory media server (io.livekit.server.MediaServer).
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {

    @Volatile
    var isInitialized = false
        private set

    fun init(appContext: Context) {
        isInitialized = true
    }

    fun create(
        appContext: Context,
        options: RoomOptions = RoomOptions(),
        overrides: LiveKitOverrides = LiveKitOverrides(),
    ): Room = Room(appContext.applicationContext ?: appContext, options, overrides)
}
