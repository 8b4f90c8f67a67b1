package livekit;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class LivekitRtcV2$Signalv2WireMessage extends GeneratedMessageLite<LivekitRtcV2$Signalv2WireMessage,
                                                                                 LivekitRtcV2$Signalv2WireMessage
                                                                                 .Builder>
        implements MessageLiteOrBuilder {
    public static final int ENVELOPE_FIELD_NUMBER = 1;
    public static final int FRAGMENT_FIELD_NUMBER = 2;
    private static final LivekitRtcV2$Signalv2WireMessage DEFAULT_INSTANCE = new LivekitRtcV2$Signalv2WireMessage();
    private static volatile Parser<LivekitRtcV2$Signalv2WireMessage> PARSER;
    private int messageCase_ = 0;
    private Object message_;

    static {
        GeneratedMessageLite.registerDefaultInstance(LivekitRtcV2$Signalv2WireMessage.class, DEFAULT_INSTANCE);
    }

    public static void access$100(LivekitRtcV2$Signalv2WireMessage signalV2WireMessage) {
        signalV2WireMessage.clearMessage();
    }

    public static void access$200(LivekitRtcV2$Signalv2WireMessage signalV2WireMessage,
                                  LivekitRtcV2$Envelope envelope) {
        signalV2WireMessage.setEnvelope(envelope);
    }

    public static void access$300(LivekitRtcV2$Signalv2WireMessage signalV2WireMessage,
                                  LivekitRtcV2$Envelope envelope) {
        signalV2WireMessage.mergeEnvelope(envelope);
    }

    public static void access$400(LivekitRtcV2$Signalv2WireMessage signalV2WireMessage) {
        signalV2WireMessage.clearEnvelope();
    }

    public static void access$500(LivekitRtcV2$Signalv2WireMessage signalV2WireMessage,
                                  LivekitModels$Fragment fragment) {
        signalV2WireMessage.setFragment(fragment);
    }

    public static void access$600(LivekitRtcV2$Signalv2WireMessage signalV2WireMessage,
                                  LivekitModels$Fragment fragment) {
        signalV2WireMessage.mergeFragment(fragment);
    }

    public static void access$700(LivekitRtcV2$Signalv2WireMessage signalV2WireMessage) {
        signalV2WireMessage.clearFragment();
    }

    private LivekitRtcV2$Signalv2WireMessage() {}

    public MessageCase getMessageCase() {
        return MessageCase.forNumber(((LivekitRtcV2$Signalv2WireMessage)this).messageCase_);
    }

    private void clearMessage() {
        ((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ = 0;
        ((LivekitRtcV2$Signalv2WireMessage)this).message_ = null;
    }

    public boolean hasEnvelope() {
        return ((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ == 1;
    }

    public LivekitRtcV2$Envelope getEnvelope() {
        if(((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ == 1) {
            return (LivekitRtcV2$Envelope)((LivekitRtcV2$Signalv2WireMessage)this).message_;
        }
        return LivekitRtcV2$Envelope.getDefaultInstance();
    }

    private void setEnvelope(LivekitRtcV2$Envelope envelope) {
        Objects.requireNonNull(envelope);
        ((LivekitRtcV2$Signalv2WireMessage)this).message_ = envelope;
        ((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ = 1;
    }

    private void mergeEnvelope(LivekitRtcV2$Envelope envelope) {
        Objects.requireNonNull(envelope);
        if(((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ == 1 && ((LivekitRtcV2$Signalv2WireMessage)this).message_ != LivekitRtcV2$Envelope.getDefaultInstance()) {
            ((LivekitRtcV2$Signalv2WireMessage)this).message_ = ((LivekitRtcV2$Envelope.Builder)LivekitRtcV2$Envelope.newBuilder(
                    (LivekitRtcV2$Envelope)((LivekitRtcV2$Signalv2WireMessage)this).message_).mergeFrom(envelope))
                    .buildPartial_2();
        }
        else {
            ((LivekitRtcV2$Signalv2WireMessage)this).message_ = envelope;
        }
        ((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ = 1;
    }

    private void clearEnvelope() {
        if(((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ == 1) {
            ((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ = 0;
            ((LivekitRtcV2$Signalv2WireMessage)this).message_ = null;
        }
    }

    public boolean hasFragment() {
        return ((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ == 2;
    }

    public LivekitModels$Fragment getFragment() {
        if(((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ == 2) {
            return (LivekitModels$Fragment)((LivekitRtcV2$Signalv2WireMessage)this).message_;
        }
        return LivekitModels$Fragment.getDefaultInstance();
    }

    private void setFragment(LivekitModels$Fragment fragment) {
        Objects.requireNonNull(fragment);
        ((LivekitRtcV2$Signalv2WireMessage)this).message_ = fragment;
        ((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ = 2;
    }

    private void mergeFragment(LivekitModels$Fragment fragment) {
        Objects.requireNonNull(fragment);
        if(((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ == 2 && ((LivekitRtcV2$Signalv2WireMessage)this).message_
                != LivekitModels$Fragment.getDefaultInstance()) {
            ((LivekitRtcV2$Signalv2WireMessage)this).message_ = ((LivekitModels$Fragment.Builder)LivekitModels$Fragment.newBuilder(
                    (LivekitModels$Fragment)((LivekitRtcV2$Signalv2WireMessage)this).message_).mergeFrom(fragment))
                    .buildPartial_2();
        }
        else {
            ((LivekitRtcV2$Signalv2WireMessage)this).message_ = fragment;
        }
        ((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ = 2;
    }

    private void clearFragment() {
        if(((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ == 2) {
            ((LivekitRtcV2$Signalv2WireMessage)this).messageCase_ = 0;
            ((LivekitRtcV2$Signalv2WireMessage)this).message_ = null;
        }
    }

    public static LivekitRtcV2$Signalv2WireMessage parseFrom(ByteBuffer byteBuffer)
            throws InvalidProtocolBufferException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, byteBuffer);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseFrom(ByteBuffer byteBuffer,
                                                             ExtensionRegistryLite extensionRegistryLite)
            throws InvalidProtocolBufferException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseFrom(ByteString byteString)
            throws InvalidProtocolBufferException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, byteString);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseFrom(ByteString byteString,
                                                             ExtensionRegistryLite extensionRegistryLite)
            throws InvalidProtocolBufferException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, bytes);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseFrom(byte[] bytes,
                                                             ExtensionRegistryLite extensionRegistryLite)
            throws InvalidProtocolBufferException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, bytes, extensionRegistryLite);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseFrom(InputStream inputStream) throws IOException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, inputStream);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseFrom(InputStream inputStream,
                                                             ExtensionRegistryLite extensionRegistryLite)
            throws IOException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseDelimitedFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, inputStream);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseDelimitedFrom(InputStream inputStream,
                                                                      ExtensionRegistryLite extensionRegistryLite)
            throws IOException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseDelimitedFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseFrom(CodedInputStream codedInputStream) throws IOException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, codedInputStream);
    }

    public static LivekitRtcV2$Signalv2WireMessage parseFrom(CodedInputStream codedInputStream,
                                                             ExtensionRegistryLite extensionRegistryLite)
            throws IOException {
        return (LivekitRtcV2$Signalv2WireMessage)GeneratedMessageLite.parseFrom(
                LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static LivekitRtcV2$Signalv2WireMessage.Builder newBuilder() {
        return ((LivekitRtcV2$Signalv2WireMessage.Builder)LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE
                .createBuilder());
    }

    public static LivekitRtcV2$Signalv2WireMessage.Builder newBuilder(
            LivekitRtcV2$Signalv2WireMessage signalV2WireMessage) {
        return ((LivekitRtcV2$Signalv2WireMessage.Builder)LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE
                .createBuilder(signalV2WireMessage));
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object object0, Object object1) {
        switch(methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {
                return new LivekitRtcV2$Signalv2WireMessage();
            }
            case NEW_BUILDER: {
                return new LivekitRtcV2$Signalv2WireMessage.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                // Oneof "message": envelope = 1, fragment = 2
                Object[] objects = {"message_", "messageCase_", LivekitRtcV2$Envelope.class, LivekitModels$Fragment.class};
                return GeneratedMessageLite.newMessageInfo(LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE, "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001<\u0000\u0002<\u0000", objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser parser0 = LivekitRtcV2$Signalv2WireMessage.PARSER;
                if(parser0 == null) {
                    synchronized(LivekitRtcV2$Signalv2WireMessage.class) {
                        parser0 = LivekitRtcV2$Signalv2WireMessage.PARSER;
                        if(parser0 == null) {
                            parser0 = new DefaultInstanceBasedParser((GeneratedMessageLite)
                                    LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE);
                            LivekitRtcV2$Signalv2WireMessage.PARSER = parser0;
                        }
                    }
                }
                return parser0;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }

    public static LivekitRtcV2$Signalv2WireMessage getDefaultInstance() {
        return LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE;
    }

    public static Parser<LivekitRtcV2$Signalv2WireMessage> parser() {
        return LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE.getParserForType();
    }

    public enum MessageCase {
        ENVELOPE(1),
        FRAGMENT(2),
        MESSAGE_NOT_SET(0);

        public final int value;

        MessageCase(int value) {
            this.value = value;
        }

        public static MessageCase forNumber(int number) {
            if(number != 0) {
                if(number != 1) {
                    if(number != 2) {
                        return null;
                    }
                    return FRAGMENT;
                }
                return ENVELOPE;
            }
            return MESSAGE_NOT_SET;
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LivekitRtcV2$Signalv2WireMessage,
                                                                           LivekitRtcV2$Signalv2WireMessage.Builder>
            implements MessageLiteOrBuilder {
        private Builder() {
            super(LivekitRtcV2$Signalv2WireMessage.DEFAULT_INSTANCE);
        }
    }
}
