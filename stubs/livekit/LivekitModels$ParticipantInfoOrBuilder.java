// Stand-in for LiveKit's protobuf accessor interface of livekit.ParticipantInfo (livekit_models.proto).
package livekit;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LivekitModels$ParticipantInfoOrBuilder extends MessageLiteOrBuilder {
}
