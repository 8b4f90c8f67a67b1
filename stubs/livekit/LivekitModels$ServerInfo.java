// Stand-in for LiveKit's protobuf message livekit.ServerInfo (livekit_models.proto), which the LiveKit messages
// of the first commit hold as a field. No LiveKit signalling runs here, so it carries no fields.
package livekit;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LivekitModels$ServerInfo extends GeneratedMessageLite<LivekitModels$ServerInfo, LivekitModels$ServerInfo.Builder> implements MessageLiteOrBuilder {
  private static final LivekitModels$ServerInfo DEFAULT_INSTANCE = new LivekitModels$ServerInfo();
  private static volatile Parser<LivekitModels$ServerInfo> PARSER;

  static {
    GeneratedMessageLite.registerDefaultInstance(LivekitModels$ServerInfo.class, DEFAULT_INSTANCE);
  }

  private LivekitModels$ServerInfo() {}

  public static LivekitModels$ServerInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static Builder newBuilder(LivekitModels$ServerInfo prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Parser<LivekitModels$ServerInfo> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new LivekitModels$ServerInfo();
      case NEW_BUILDER:          return new Builder();
      case BUILD_MESSAGE_INFO:   return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<LivekitModels$ServerInfo> parser = PARSER;
        if (parser == null) {
          synchronized (LivekitModels$ServerInfo.class) {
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

  public static final class Builder extends GeneratedMessageLite.Builder<LivekitModels$ServerInfo, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
