// Stand-in for LiveKit's protobuf message livekit.ICEServer (livekit_rtc.proto), which the LiveKit messages
// of the first commit hold as a field. No LiveKit signalling runs here, so it carries no fields.
package livekit;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LivekitRtc$ICEServer extends GeneratedMessageLite<LivekitRtc$ICEServer, LivekitRtc$ICEServer.Builder> implements LivekitRtc$ICEServerOrBuilder {
  private static final LivekitRtc$ICEServer DEFAULT_INSTANCE = new LivekitRtc$ICEServer();
  private static volatile Parser<LivekitRtc$ICEServer> PARSER;

  static {
    GeneratedMessageLite.registerDefaultInstance(LivekitRtc$ICEServer.class, DEFAULT_INSTANCE);
  }

  private LivekitRtc$ICEServer() {}

  public static LivekitRtc$ICEServer getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static Builder newBuilder(LivekitRtc$ICEServer prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Parser<LivekitRtc$ICEServer> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new LivekitRtc$ICEServer();
      case NEW_BUILDER:          return new Builder();
      case BUILD_MESSAGE_INFO:   return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<LivekitRtc$ICEServer> parser = PARSER;
        if (parser == null) {
          synchronized (LivekitRtc$ICEServer.class) {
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

  public static final class Builder extends GeneratedMessageLite.Builder<LivekitRtc$ICEServer, Builder> implements LivekitRtc$ICEServerOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
