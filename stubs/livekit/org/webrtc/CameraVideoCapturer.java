// Stand-in for WebRTC's camera capturer interface: a capturer that can switch cameras.
package livekit.org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

  interface CameraSwitchHandler {
    void onCameraSwitchDone(boolean isFrontCamera);

    void onCameraSwitchError(String errorDescription);
  }

  interface CameraEventsHandler {
    void onCameraError(String errorDescription);

    void onCameraClosed();
  }

  void switchCamera(CameraSwitchHandler switchHandler);

  void switchCamera(CameraSwitchHandler switchHandler, String cameraName);
}
