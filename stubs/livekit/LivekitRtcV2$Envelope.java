// Stand-in for LiveKit's protobuf message livekit.Envelope (livekit_rtc_v2.proto), which the LiveKit messages
// of the first commit hold as a field. No LiveKit signalling runs here, so it carries no fields.
package livekit;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LivekitRtcV2$Envelope extends GeneratedMessageLite<LivekitRtcV2$Envelope, LivekitRtcV2$Envelope.Builder> implements MessageLiteOrBuilder {
  private static final LivekitRtcV2$Envelope DEFAULT_INSTANCE = new LivekitRtcV2$Envelope();
  private static volatile Parser<LivekitRtcV2$Envelope> PARSER;

  static {
    GeneratedMessageLite.registerDefaultInstance(LivekitRtcV2$Envelope.class, DEFAULT_INSTANCE);
  }

  private LivekitRtcV2$Envelope() {}

  public static LivekitRtcV2$Envelope getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static Builder newBuilder(LivekitRtcV2$Envelope prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Parser<LivekitRtcV2$Envelope> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new LivekitRtcV2$Envelope();
      case NEW_BUILDER:          return new Builder();
      case BUILD_MESSAGE_INFO:   return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<LivekitRtcV2$Envelope> parser = PARSER;
        if (parser == null) {
          synchronized (LivekitRtcV2$Envelope.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      case GET_MEMOIZED_IS_INITIALIZED: return (byte) 1;
      case SET_MEMOIZED_IS_INITIALIZED: return null;
    }
    throw new UnsupportedOperationException();
  }

  public static final class Builder extends GeneratedMessageLite.Builder<LivekitRtcV2$Envelope, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    /** The SDK's name for buildPartial, as the first-commit messages call it. */
    public LivekitRtcV2$Envelope buildPartial_2() {
      return buildPartial();
    }
  }
}
