// Stand-in for LiveKit's protobuf accessor interface of livekit.ICEServer (livekit_rtc.proto).
package livekit;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LivekitRtc$ICEServerOrBuilder extends MessageLiteOrBuilder {
}
