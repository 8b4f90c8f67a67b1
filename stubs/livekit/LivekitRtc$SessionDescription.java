// Stand-in for LiveKit's protobuf message livekit.SessionDescription (livekit_rtc.proto), which the LiveKit messages
// of the first commit hold as a field. No LiveKit signalling runs here, so it carries no fields.
package livekit;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LivekitRtc$SessionDescription extends GeneratedMessageLite<LivekitRtc$SessionDescription, LivekitRtc$SessionDescription.Builder> implements MessageLiteOrBuilder {
  private static final LivekitRtc$SessionDescription DEFAULT_INSTANCE = new LivekitRtc$SessionDescription();
  private static volatile Parser<LivekitRtc$SessionDescription> PARSER;

  static {
    GeneratedMessageLite.registerDefaultInstance(LivekitRtc$SessionDescription.class, DEFAULT_INSTANCE);
  }

  private LivekitRtc$SessionDescription() {}

  public static LivekitRtc$SessionDescription getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static Builder newBuilder(LivekitRtc$SessionDescription prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Parser<LivekitRtc$SessionDescription> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new LivekitRtc$SessionDescription();
      case NEW_BUILDER:          return new Builder();
      case BUILD_MESSAGE_INFO:   return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<LivekitRtc$SessionDescription> parser = PARSER;
        if (parser == null) {
          synchronized (LivekitRtc$SessionDescription.class) {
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

  public static final class Builder extends GeneratedMessageLite.Builder<LivekitRtc$SessionDescription, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
