// Stand-in for LiveKit's protobuf message livekit.Fragment (livekit_models.proto), which the LiveKit messages
// of the first commit hold as a field. No LiveKit signalling runs here, so it carries no fields.
package livekit;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LivekitModels$Fragment extends GeneratedMessageLite<LivekitModels$Fragment, LivekitModels$Fragment.Builder> implements MessageLiteOrBuilder {
  private static final LivekitModels$Fragment DEFAULT_INSTANCE = new LivekitModels$Fragment();
  private static volatile Parser<LivekitModels$Fragment> PARSER;

  static {
    GeneratedMessageLite.registerDefaultInstance(LivekitModels$Fragment.class, DEFAULT_INSTANCE);
  }

  private LivekitModels$Fragment() {}

  public static LivekitModels$Fragment getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static Builder newBuilder(LivekitModels$Fragment prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Parser<LivekitModels$Fragment> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new LivekitModels$Fragment();
      case NEW_BUILDER:          return new Builder();
      case BUILD_MESSAGE_INFO:   return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<LivekitModels$Fragment> parser = PARSER;
        if (parser == null) {
          synchronized (LivekitModels$Fragment.class) {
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

  public static final class Builder extends GeneratedMessageLite.Builder<LivekitModels$Fragment, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    /** The SDK's name for buildPartial, as the first-commit messages call it. */
    public LivekitModels$Fragment buildPartial_2() {
      return buildPartial();
    }
  }
}
