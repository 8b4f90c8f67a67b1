package livekit;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Configuration for an automatic track egress: a filepath template and one upload output.
 */
public final class LivekitEgress$AutoTrackEgress extends
    com.google.protobuf.GeneratedMessageLite<
        LivekitEgress$AutoTrackEgress, LivekitEgress$AutoTrackEgress.Builder> implements
    com.google.protobuf.MessageLiteOrBuilder {
  private LivekitEgress$AutoTrackEgress() {
    filepath_ = "";
  }
  private int outputCase_ = 0;
  private java.lang.Object output_;
  public enum OutputCase {
    S3(2),
    GCP(3),
    AZURE(4),
    ALIOSS(6),
    OUTPUT_NOT_SET(0);
    public final int value;
    private OutputCase(int value) {
      this.value = value;
    }

    public static OutputCase forNumber(int value) {
      switch (value) {
        case 2: return S3;
        case 3: return GCP;
        case 4: return AZURE;
        case 6: return ALIOSS;
        case 0: return OUTPUT_NOT_SET;
        default: return null;
      }
    }
  };

  public OutputCase
  getOutputCase() {
    return OutputCase.forNumber(
        outputCase_);
  }

  private void clearOutput() {
    outputCase_ = 0;
    output_ = null;
  }

  public static final int FILEPATH_FIELD_NUMBER = 1;
  private java.lang.String filepath_;
  /**
   * @return The filepath.
   */
  public java.lang.String getFilepath() {
    return filepath_;
  }
  /**
   * @return The bytes for filepath.
   */
  public com.google.protobuf.ByteString
      getFilepathBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(filepath_);
  }
  /**
   * @param value The filepath to set.
   */
  private void setFilepath(
      java.lang.String value) {
    value.getClass();
  
    filepath_ = value;
  }
  private void clearFilepath() {
    
    filepath_ = getDefaultInstance().getFilepath();
  }
  /**
   * @param value The bytes for filepath to set.
   */
  private void setFilepathBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    filepath_ = value.toStringUtf8();
    
  }

  public static final int S3_FIELD_NUMBER = 2;
  /**
   * <pre>
   * AWS S3 bucket config
   * </pre>
   */
  public boolean hasS3() {
    return outputCase_ == 2;
  }
  /**
   * <pre>
   * AWS S3 bucket config
   * </pre>
   */
  public LivekitEgress$S3Upload getS3() {
    if (outputCase_ == 2) {
       return (LivekitEgress$S3Upload) output_;
    }
    return LivekitEgress$S3Upload.getDefaultInstance();
  }
  /**
   * <pre>
   * AWS S3 bucket config
   * </pre>
   */
  private void setS3(LivekitEgress$S3Upload value) {
    value.getClass();
  output_ = value;
    outputCase_ = 2;
  }
  /**
   * <pre>
   * AWS S3 bucket config
   * </pre>
   */
  private void mergeS3(LivekitEgress$S3Upload value) {
    value.getClass();
  if (outputCase_ == 2
        && output_ != LivekitEgress$S3Upload.getDefaultInstance()) {
      output_ = LivekitEgress$S3Upload.newBuilder((LivekitEgress$S3Upload) output_)
          .mergeFrom(value).buildPartial_2();
    } else {
      output_ = value;
    }
    outputCase_ = 2;
  }
  /**
   * <pre>
   * AWS S3 bucket config
   * </pre>
   */
  private void clearS3() {
    if (outputCase_ == 2) {
      outputCase_ = 0;
      output_ = null;
    }
  }

  public static final int GCP_FIELD_NUMBER = 3;
  /**
   * <pre>
   * Google Cloud Storage bucket config
   * </pre>
   */
  public boolean hasGcp() {
    return outputCase_ == 3;
  }
  /**
   * <pre>
   * Google Cloud Storage bucket config
   * </pre>
   */
  public LivekitEgress$GCPUpload getGcp() {
    if (outputCase_ == 3) {
       return (LivekitEgress$GCPUpload) output_;
    }
    return LivekitEgress$GCPUpload.getDefaultInstance();
  }
  /**
   * <pre>
   * Google Cloud Storage bucket config
   * </pre>
   */
  private void setGcp(LivekitEgress$GCPUpload value) {
    value.getClass();
  output_ = value;
    outputCase_ = 3;
  }
  /**
   * <pre>
   * Google Cloud Storage bucket config
   * </pre>
   */
  private void mergeGcp(LivekitEgress$GCPUpload value) {
    value.getClass();
  if (outputCase_ == 3
        && output_ != LivekitEgress$GCPUpload.getDefaultInstance()) {
      output_ = LivekitEgress$GCPUpload.newBuilder((LivekitEgress$GCPUpload) output_)
          .mergeFrom(value).buildPartial_2();
    } else {
      output_ = value;
    }
    outputCase_ = 3;
  }
  /**
   * <pre>
   * Google Cloud Storage bucket config
   * </pre>
   */
  private void clearGcp() {
    if (outputCase_ == 3) {
      outputCase_ = 0;
      output_ = null;
    }
  }

  public static final int AZURE_FIELD_NUMBER = 4;
  /**
   * <pre>
   * Azure Blob Storage container config
   * </pre>
   */
  public boolean hasAzure() {
    return outputCase_ == 4;
  }
  /**
   * <pre>
   * Azure Blob Storage container config
   * </pre>
   */
  public LivekitEgress$AzureBlobUpload getAzure() {
    if (outputCase_ == 4) {
       return (LivekitEgress$AzureBlobUpload) output_;
    }
    return LivekitEgress$AzureBlobUpload.getDefaultInstance();
  }
  /**
   * <pre>
   * Azure Blob Storage container config
   * </pre>
   */
  private void setAzure(LivekitEgress$AzureBlobUpload value) {
    value.getClass();
  output_ = value;
    outputCase_ = 4;
  }
  /**
   * <pre>
   * Azure Blob Storage container config
   * </pre>
   */
  private void mergeAzure(LivekitEgress$AzureBlobUpload value) {
    value.getClass();
  if (outputCase_ == 4
        && output_ != LivekitEgress$AzureBlobUpload.getDefaultInstance()) {
      output_ = LivekitEgress$AzureBlobUpload.newBuilder((LivekitEgress$AzureBlobUpload) output_)
          .mergeFrom(value).buildPartial_2();
    } else {
      output_ = value;
    }
    outputCase_ = 4;
  }
  /**
   * <pre>
   * Azure Blob Storage container config
   * </pre>
   */
  private void clearAzure() {
    if (outputCase_ == 4) {
      outputCase_ = 0;
      output_ = null;
    }
  }

  public static final int DISABLE_MANIFEST_FIELD_NUMBER = 5;
  private boolean disableManifest_;
  /**
   * <pre>
   * Disable manifest file generation
   * </pre>
   *
   * @return The disableManifest.
   */
  public boolean getDisableManifest() {
    return disableManifest_;
  }
  /**
   * <pre>
   * Disable manifest file generation
   * </pre>
   *
   * @param value The disableManifest to set.
   */
  private void setDisableManifest(boolean value) {
    
    disableManifest_ = value;
  }
  /**
   * <pre>
   * Disable manifest file generation
   * </pre>
   */
  private void clearDisableManifest() {
    
    disableManifest_ = false;
  }

  public static final int ALIOSS_FIELD_NUMBER = 6;
  public boolean hasAliOSS() {
    return outputCase_ == 6;
  }
  public LivekitEgress$AliOSSUpload getAliOSS() {
    if (outputCase_ == 6) {
       return (LivekitEgress$AliOSSUpload) output_;
    }
    return LivekitEgress$AliOSSUpload.getDefaultInstance();
  }
  private void setAliOSS(LivekitEgress$AliOSSUpload value) {
    value.getClass();
  output_ = value;
    outputCase_ = 6;
  }
  private void mergeAliOSS(LivekitEgress$AliOSSUpload value) {
    value.getClass();
  if (outputCase_ == 6
        && output_ != LivekitEgress$AliOSSUpload.getDefaultInstance()) {
      output_ = LivekitEgress$AliOSSUpload.newBuilder((LivekitEgress$AliOSSUpload) output_)
          .mergeFrom(value).buildPartial_2();
    } else {
      output_ = value;
    }
    outputCase_ = 6;
  }
  private void clearAliOSS() {
    if (outputCase_ == 6) {
      outputCase_ = 0;
      output_ = null;
    }
  }

  // Static accessors that forward to the private mutators.
  public static void access$71400(LivekitEgress$AutoTrackEgress egress) {
    egress.clearOutput();
  }
  public static void access$71500(LivekitEgress$AutoTrackEgress egress, java.lang.String value) {
    egress.setFilepath(value);
  }
  public static void access$71600(LivekitEgress$AutoTrackEgress egress) {
    egress.clearFilepath();
  }
  public static void access$71700(LivekitEgress$AutoTrackEgress egress, com.google.protobuf.ByteString value) {
    egress.setFilepathBytes(value);
  }
  public static void access$71800(LivekitEgress$AutoTrackEgress egress, boolean value) {
    egress.setDisableManifest(value);
  }
  public static void access$71900(LivekitEgress$AutoTrackEgress egress) {
    egress.clearDisableManifest();
  }
  public static void access$72000(LivekitEgress$AutoTrackEgress egress, LivekitEgress$S3Upload value) {
    egress.setS3(value);
  }
  public static void access$72100(LivekitEgress$AutoTrackEgress egress, LivekitEgress$S3Upload value) {
    egress.mergeS3(value);
  }
  public static void access$72200(LivekitEgress$AutoTrackEgress egress) {
    egress.clearS3();
  }
  public static void access$72300(LivekitEgress$AutoTrackEgress egress, LivekitEgress$GCPUpload value) {
    egress.setGcp(value);
  }
  public static void access$72400(LivekitEgress$AutoTrackEgress egress, LivekitEgress$GCPUpload value) {
    egress.mergeGcp(value);
  }
  public static void access$72500(LivekitEgress$AutoTrackEgress egress) {
    egress.clearGcp();
  }
  public static void access$72600(LivekitEgress$AutoTrackEgress egress, LivekitEgress$AzureBlobUpload value) {
    egress.setAzure(value);
  }
  public static void access$72700(LivekitEgress$AutoTrackEgress egress, LivekitEgress$AzureBlobUpload value) {
    egress.mergeAzure(value);
  }
  public static void access$72800(LivekitEgress$AutoTrackEgress egress) {
    egress.clearAzure();
  }
  public static void access$72900(LivekitEgress$AutoTrackEgress egress, LivekitEgress$AliOSSUpload value) {
    egress.setAliOSS(value);
  }
  public static void access$73000(LivekitEgress$AutoTrackEgress egress, LivekitEgress$AliOSSUpload value) {
    egress.mergeAliOSS(value);
  }
  public static void access$73100(LivekitEgress$AutoTrackEgress egress) {
    egress.clearAliOSS();
  }

  public static LivekitEgress$AutoTrackEgress parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LivekitEgress$AutoTrackEgress parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LivekitEgress$AutoTrackEgress parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LivekitEgress$AutoTrackEgress parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LivekitEgress$AutoTrackEgress parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LivekitEgress$AutoTrackEgress parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LivekitEgress$AutoTrackEgress parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static LivekitEgress$AutoTrackEgress parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static LivekitEgress$AutoTrackEgress parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static LivekitEgress$AutoTrackEgress parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static LivekitEgress$AutoTrackEgress parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static LivekitEgress$AutoTrackEgress parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(LivekitEgress$AutoTrackEgress prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        LivekitEgress$AutoTrackEgress, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  public final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new LivekitEgress$AutoTrackEgress();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "output_",
            "outputCase_",
            "filepath_",
            LivekitEgress$S3Upload.class,
            LivekitEgress$GCPUpload.class,
            LivekitEgress$AzureBlobUpload.class,
            "disableManifest_",
            LivekitEgress$AliOSSUpload.class,
          };
          java.lang.String info =
              "\u0000\u0006\u0001\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001Ȉ\u0002<\u0000\u0003"
              + "<\u0000\u0004<\u0000\u0005\u0007\u0006<\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<LivekitEgress$AutoTrackEgress> parser = PARSER;
        if (parser == null) {
          synchronized (LivekitEgress$AutoTrackEgress.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<LivekitEgress$AutoTrackEgress>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final LivekitEgress$AutoTrackEgress DEFAULT_INSTANCE;
  static {
    LivekitEgress$AutoTrackEgress defaultInstance = new LivekitEgress$AutoTrackEgress();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      LivekitEgress$AutoTrackEgress.class, defaultInstance);
  }

  public static LivekitEgress$AutoTrackEgress getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<LivekitEgress$AutoTrackEgress> PARSER;

  public static com.google.protobuf.Parser<LivekitEgress$AutoTrackEgress> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
