// Stand-in for WebRTC's surface texture helper: no GL thread or texture exists on the JVM.
package livekit.org.webrtc;

public class SurfaceTextureHelper {
  private final String threadName;

  private SurfaceTextureHelper(String threadName) {
    this.threadName = threadName;
  }

  public static SurfaceTextureHelper create(String threadName) {
    return new SurfaceTextureHelper(threadName);
  }

  public String getThreadName() {
    return threadName;
  }

  public void dispose() {}
}
