/*
 * Adapts a CameraXCapturer to the CameraCapturerWithSize base class and the CameraVideoCapturer
 * interface. It forwards each capture call (initialize, start, stop, format change, camera switch
 * and dispose) straight to the wrapped capturer. The size lookup is the one exception and is
 * handled here instead. It asks CameraXHelper for the closest supported format using the injected
 * CameraManager and device name, so it reads camera characteristics without touching the
 * capturer's state. The event dispatch handler is only passed on to the base class and is not kept
 * as a field.
 */
package livekit.org.webrtc

import android.content.Context
import android.hardware.camera2.CameraManager

import io.livekit.android.room.track.video.CameraCapturerWithSize
import io.livekit.android.room.track.video.CameraEventsDispatchHandler

/**
 * [CameraCapturerWithSize] implementation that uses [CameraXCapturer] to get camera frames.
 */
internal class CameraXCapturerWithSize(
    internal val capturer: CameraXCapturer,
    private val cameraManager: CameraManager,
    private val deviceName: String?,
    cameraEventsDispatchHandler: CameraEventsDispatchHandler,
) : CameraCapturerWithSize(cameraEventsDispatchHandler), CameraVideoCapturer {

    /**
     * The nullable deviceName is passed through to the helper unchanged, together with the
     * requested width and height.
     */
    override fun findCaptureFormat(width: Int, height: Int): Size {
        return CameraXHelper.findClosestCaptureFormat(
            cameraManager,
            deviceName,
            width,
            height
        )
    }

    override fun changeCaptureFormat(width: Int, height: Int, framerate: Int) {
        capturer.changeCaptureFormat(width, height, framerate)
    }

    override fun dispose() {
        capturer.dispose()
    }

    override fun initialize(
        surfaceTextureHelper: SurfaceTextureHelper?,
        applicationContext: Context?,
        capturerObserver: CapturerObserver?
    ) {
        capturer.initialize(surfaceTextureHelper, applicationContext, capturerObserver)
    }

    override fun isScreencast(): Boolean {
        return capturer.isScreencast()
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        capturer.startCapture(width, height, framerate)
    }

    override fun stopCapture() {
        capturer.stopCapture()
    }

    override fun switchCamera(switchHandler: CameraVideoCapturer.CameraSwitchHandler?) {
        capturer.switchCamera(switchHandler)
    }

    override fun switchCamera(
        switchHandler: CameraVideoCapturer.CameraSwitchHandler?,
        cameraName: String?
    ) {
        capturer.switchCamera(switchHandler, cameraName)
    }

}
