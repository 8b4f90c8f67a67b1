// Stand-in for LiveKit's protobuf accessor interface of livekit.Codec (livekit_models.proto).
package livekit;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LivekitModels$CodecOrBuilder extends MessageLiteOrBuilder {
}
