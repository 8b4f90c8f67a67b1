// Stand-in for WebRTC's PeerConnection (LiveKit's repackaged copy): only the configuration the
// app builds to force TURN-relayed candidates. No peer connection is made on the JVM.
package livekit.org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {

  public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

  public static class IceServer {
    public final List<String> urls;

    public IceServer(List<String> urls) {
      this.urls = urls;
    }
  }

  public static class RTCConfiguration {
    public List<IceServer> iceServers;
    public IceTransportsType iceTransportsType = IceTransportsType.ALL;

    public RTCConfiguration(List<IceServer> iceServers) {
      this.iceServers = new ArrayList<>(iceServers);
    }
  }
}
