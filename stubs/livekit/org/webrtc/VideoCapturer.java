// Stand-in for WebRTC's video capturer interface.
package livekit.org.webrtc;

import android.content.Context;

public interface VideoCapturer {
  void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

  void startCapture(int width, int height, int framerate);

  /**
   * Unlike WebRTC's, this stopCapture declares no InterruptedException.
   */
  void stopCapture();

  void changeCaptureFormat(int width, int height, int framerate);

  void dispose();

  boolean isScreencast();
}
