// Stand-in for LiveKit's CameraX helper: the output size of a camera closest to a request, read
// from the camera's stream configuration; the request itself when the camera names none.
package livekit.org.webrtc;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;

public class CameraXHelper {

  public static Size findClosestCaptureFormat(CameraManager cameraManager, String deviceName, int width, int height) {
    android.util.Size[] sizes = null;
    try {
      if (deviceName != null) {
        StreamConfigurationMap map = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) sizes = map.getOutputSizes(SurfaceTexture.class);
      }
    } catch (Exception e) {
      sizes = null;
    }
    if (sizes == null || sizes.length == 0) return new Size(width, height);

    android.util.Size best = sizes[0];
    for (android.util.Size size : sizes) {
      if (Math.abs(size.getWidth() - width) + Math.abs(size.getHeight() - height) <
          Math.abs(best.getWidth() - width) + Math.abs(best.getHeight() - height)) {
        best = size;
      }
    }
    return new Size(best.getWidth(), best.getHeight());
  }
}
