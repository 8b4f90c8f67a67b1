// Stand-in for WebRTC's capturer observer: told when capturing starts and stops.
package livekit.org.webrtc;

public interface CapturerObserver {
  void onCapturerStarted(boolean success);

  void onCapturerStopped();
}
