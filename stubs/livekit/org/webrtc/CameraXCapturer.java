// Stand-in for LiveKit's CameraX capturer. No camera opens on the JVM: it keeps the camera it is
// set to and the format asked for, and tells its observer when capturing starts and stops.
package livekit.org.webrtc;

import android.content.Context;

public class CameraXCapturer implements CameraVideoCapturer {
  private String           cameraName;
  private CapturerObserver observer;
  private Size             format;
  private boolean          capturing;

  public CameraXCapturer(String cameraName) {
    this.cameraName = cameraName;
  }

  @Override
  public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
    this.observer = capturerObserver;
  }

  @Override
  public void startCapture(int width, int height, int framerate) {
    format    = new Size(width, height);
    capturing = true;
    if (observer != null) observer.onCapturerStarted(true);
  }

  @Override
  public void stopCapture() {
    if (capturing && observer != null) observer.onCapturerStopped();
    capturing = false;
  }

  @Override
  public void changeCaptureFormat(int width, int height, int framerate) {
    format = new Size(width, height);
  }

  @Override
  public void dispose() {
    stopCapture();
    observer = null;
  }

  @Override
  public boolean isScreencast() {
    return false;
  }

  @Override
  public void switchCamera(CameraSwitchHandler switchHandler) {
    switchCamera(switchHandler, null);
  }

  @Override
  public void switchCamera(CameraSwitchHandler switchHandler, String cameraName) {
    this.cameraName = cameraName;
    if (switchHandler != null) switchHandler.onCameraSwitchDone(false);
  }

  public String getCameraName() {
    return cameraName;
  }

  public Size getFormat() {
    return format;
  }
}
