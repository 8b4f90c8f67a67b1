// Stand-in for the LiveKit SDK's camera capturer base: a capturer that can name the capture size
// closest to a request, and the handler that passes camera events on.
package io.livekit.android.room.track.video

import livekit.org.webrtc.CameraVideoCapturer
import livekit.org.webrtc.Size

abstract class CameraCapturerWithSize(val cameraEventsDispatchHandler: CameraEventsDispatchHandler) {
    abstract fun findCaptureFormat(width: Int, height: Int): Size
}

/** Passes camera events on to every handler registered. */
class CameraEventsDispatchHandler : CameraVideoCapturer.CameraEventsHandler {
    private val handlers = LinkedHashSet<CameraVideoCapturer.CameraEventsHandler>()

    @Synchronized
    fun registerHandler(handler: CameraVideoCapturer.CameraEventsHandler) {
        handlers += handler
    }

    @Synchronized
    fun unregisterHandler(handler: CameraVideoCapturer.CameraEventsHandler) {
        handlers -= handler
    }

    @Synchronized
    override fun onCameraError(errorDescription: String?) = handlers.forEach { it.onCameraError(errorDescription) }

    @Synchronized
    override fun onCameraClosed() = handlers.forEach { it.onCameraClosed() }
}
