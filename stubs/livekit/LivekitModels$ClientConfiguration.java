// Stand-in for LiveKit's protobuf message livekit.ClientConfiguration (livekit_models.proto), which the LiveKit messages
// of the first commit hold as a field. No LiveKit signalling runs here, so it carries no fields.
package livekit;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LivekitModels$ClientConfiguration extends GeneratedMessageLite<LivekitModels$ClientConfiguration, LivekitModels$ClientConfiguration.Builder> implements MessageLiteOrBuilder {
  private static final LivekitModels$ClientConfiguration DEFAULT_INSTANCE = new LivekitModels$ClientConfiguration();
  private static volatile Parser<LivekitModels$ClientConfiguration> PARSER;

  static {
    GeneratedMessageLite.registerDefaultInstance(LivekitModels$ClientConfiguration.class, DEFAULT_INSTANCE);
  }

  private LivekitModels$ClientConfiguration() {}

  public static LivekitModels$ClientConfiguration getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static Builder newBuilder(LivekitModels$ClientConfiguration prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Parser<LivekitModels$ClientConfiguration> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new LivekitModels$ClientConfiguration();
      case NEW_BUILDER:          return new Builder();
      case BUILD_MESSAGE_INFO:   return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<LivekitModels$ClientConfiguration> parser = PARSER;
        if (parser == null) {
          synchronized (LivekitModels$ClientConfiguration.class) {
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

  public static final class Builder extends GeneratedMessageLite.Builder<LivekitModels$ClientConfiguration, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
