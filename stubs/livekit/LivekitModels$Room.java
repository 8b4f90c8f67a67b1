// Stand-in for LiveKit's protobuf message livekit.Room (livekit_models.proto), which the LiveKit messages
// of the first commit hold as a field. No LiveKit signalling runs here, so it carries no fields.
package livekit;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LivekitModels$Room extends GeneratedMessageLite<LivekitModels$Room, LivekitModels$Room.Builder> implements MessageLiteOrBuilder {
  private static final LivekitModels$Room DEFAULT_INSTANCE = new LivekitModels$Room();
  private static volatile Parser<LivekitModels$Room> PARSER;

  static {
    GeneratedMessageLite.registerDefaultInstance(LivekitModels$Room.class, DEFAULT_INSTANCE);
  }

  private LivekitModels$Room() {}

  public static LivekitModels$Room getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static Builder newBuilder(LivekitModels$Room prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Parser<LivekitModels$Room> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new LivekitModels$Room();
      case NEW_BUILDER:          return new Builder();
      case BUILD_MESSAGE_INFO:   return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<LivekitModels$Room> parser = PARSER;
        if (parser == null) {
          synchronized (LivekitModels$Room.class) {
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

  public static final class Builder extends GeneratedMessageLite.Builder<LivekitModels$Room, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
