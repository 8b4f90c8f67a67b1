// Stand-in for LiveKit's protobuf message livekit.S3Upload (livekit_egress.proto), which the LiveKit messages
// of the first commit hold as a field. No LiveKit signalling runs here, so it carries no fields.
package livekit;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LivekitEgress$S3Upload extends GeneratedMessageLite<LivekitEgress$S3Upload, LivekitEgress$S3Upload.Builder> implements MessageLiteOrBuilder {
  private static final LivekitEgress$S3Upload DEFAULT_INSTANCE = new LivekitEgress$S3Upload();
  private static volatile Parser<LivekitEgress$S3Upload> PARSER;

  static {
    GeneratedMessageLite.registerDefaultInstance(LivekitEgress$S3Upload.class, DEFAULT_INSTANCE);
  }

  private LivekitEgress$S3Upload() {}

  public static LivekitEgress$S3Upload getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static Builder newBuilder(LivekitEgress$S3Upload prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Parser<LivekitEgress$S3Upload> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new LivekitEgress$S3Upload();
      case NEW_BUILDER:          return new Builder();
      case BUILD_MESSAGE_INFO:   return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<LivekitEgress$S3Upload> parser = PARSER;
        if (parser == null) {
          synchronized (LivekitEgress$S3Upload.class) {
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

  public static final class Builder extends GeneratedMessageLite.Builder<LivekitEgress$S3Upload, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    /** The SDK's name for buildPartial, as the first-commit messages call it. */
    public LivekitEgress$S3Upload buildPartial_2() {
      return buildPartial();
    }
  }
}
