package livekit;

import com.google.protobuf.MessageLiteOrBuilder;

public final class LivekitRtcV2$ConnectResponse extends
    com.google.protobuf.GeneratedMessageLite<
        LivekitRtcV2$ConnectResponse, LivekitRtcV2$ConnectResponse.Builder> implements
    MessageLiteOrBuilder {
  private LivekitRtcV2$ConnectResponse() {
    otherParticipants_ = emptyProtobufList();
    iceServers_ = emptyProtobufList();
    sifTrailer_ = com.google.protobuf.ByteString.EMPTY;
    enabledPublishCodecs_ = emptyProtobufList();
  }
  public static final int ROOM_FIELD_NUMBER = 1;
  private LivekitModels$Room room_;
  /**
   * <code>.livekit.Room room = 1;</code>
   */
  public boolean hasRoom() {
    return room_ != null;
  }
  /**
   * <code>.livekit.Room room = 1;</code>
   */
  public LivekitModels$Room getRoom() {
    return room_ == null ? LivekitModels$Room.getDefaultInstance() : room_;
  }
  /**
   * <code>.livekit.Room room = 1;</code>
   */
  private void setRoom(LivekitModels$Room value) {
    value.getClass();
    room_ = value;
  }
  /**
   * <code>.livekit.Room room = 1;</code>
   */
  private void mergeRoom(LivekitModels$Room value) {
    value.getClass();
    if (room_ != null &&
        room_ != LivekitModels$Room.getDefaultInstance()) {
      room_ =
        LivekitModels$Room.newBuilder(room_).mergeFrom(value).buildPartial();
    } else {
      room_ = value;
    }
  }
  /**
   * <code>.livekit.Room room = 1;</code>
   */
  private void clearRoom() {  room_ = null;
  }

  public static final int PARTICIPANT_FIELD_NUMBER = 2;
  private LivekitModels$ParticipantInfo participant_;
  /**
   * <code>.livekit.ParticipantInfo participant = 2;</code>
   */
  public boolean hasParticipant() {
    return participant_ != null;
  }
  /**
   * <code>.livekit.ParticipantInfo participant = 2;</code>
   */
  public LivekitModels$ParticipantInfo getParticipant() {
    return participant_ == null ? LivekitModels$ParticipantInfo.getDefaultInstance() : participant_;
  }
  /**
   * <code>.livekit.ParticipantInfo participant = 2;</code>
   */
  private void setParticipant(LivekitModels$ParticipantInfo value) {
    value.getClass();
    participant_ = value;
  }
  /**
   * <code>.livekit.ParticipantInfo participant = 2;</code>
   */
  private void mergeParticipant(LivekitModels$ParticipantInfo value) {
    value.getClass();
    if (participant_ != null &&
        participant_ != LivekitModels$ParticipantInfo.getDefaultInstance()) {
      participant_ =
        LivekitModels$ParticipantInfo.newBuilder(participant_).mergeFrom(value).buildPartial();
    } else {
      participant_ = value;
    }
  }
  /**
   * <code>.livekit.ParticipantInfo participant = 2;</code>
   */
  private void clearParticipant() {  participant_ = null;
  }

  public static final int OTHER_PARTICIPANTS_FIELD_NUMBER = 3;
  private com.google.protobuf.Internal.ProtobufList<LivekitModels$ParticipantInfo> otherParticipants_;
  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  public java.util.List<LivekitModels$ParticipantInfo> getOtherParticipantsList() {
    return otherParticipants_;
  }
  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  public java.util.List<? extends LivekitModels$ParticipantInfoOrBuilder>
      getOtherParticipantsOrBuilderList() {
    return otherParticipants_;
  }
  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  public int getOtherParticipantsCount() {
    return otherParticipants_.size();
  }
  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  public LivekitModels$ParticipantInfo getOtherParticipants(int index) {
    return otherParticipants_.get(index);
  }
  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  public LivekitModels$ParticipantInfoOrBuilder getOtherParticipantsOrBuilder(
      int index) {
    return otherParticipants_.get(index);
  }
  private void ensureOtherParticipantsIsMutable() {
    com.google.protobuf.Internal.ProtobufList<LivekitModels$ParticipantInfo> tmp = otherParticipants_;
    if (!tmp.isModifiable()) {
      otherParticipants_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  private void setOtherParticipants(
      int index, LivekitModels$ParticipantInfo value) {
    value.getClass();
    ensureOtherParticipantsIsMutable();
    otherParticipants_.set(index, value);
  }
  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  private void addOtherParticipants(LivekitModels$ParticipantInfo value) {
    value.getClass();
    ensureOtherParticipantsIsMutable();
    otherParticipants_.add(value);
  }
  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  private void addOtherParticipants(
      int index, LivekitModels$ParticipantInfo value) {
    value.getClass();
    ensureOtherParticipantsIsMutable();
    otherParticipants_.add(index, value);
  }
  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  private void addAllOtherParticipants(
      Iterable<? extends LivekitModels$ParticipantInfo> values) {
    ensureOtherParticipantsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, otherParticipants_);
  }
  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  private void clearOtherParticipants() {
    otherParticipants_ = emptyProtobufList();
  }
  /**
   * <pre>
   * other participants in the room
   * </pre>
   *
   * <code>repeated .livekit.ParticipantInfo other_participants = 3;</code>
   */
  private void removeOtherParticipants(int index) {
    ensureOtherParticipantsIsMutable();
    otherParticipants_.remove(index);
  }

  public static final int ICE_SERVERS_FIELD_NUMBER = 4;
  private com.google.protobuf.Internal.ProtobufList<LivekitRtc$ICEServer> iceServers_;
  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  public java.util.List<LivekitRtc$ICEServer> getIceServersList() {
    return iceServers_;
  }
  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  public java.util.List<? extends LivekitRtc$ICEServerOrBuilder>
      getIceServersOrBuilderList() {
    return iceServers_;
  }
  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  public int getIceServersCount() {
    return iceServers_.size();
  }
  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  public LivekitRtc$ICEServer getIceServers(int index) {
    return iceServers_.get(index);
  }
  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  public LivekitRtc$ICEServerOrBuilder getIceServersOrBuilder(
      int index) {
    return iceServers_.get(index);
  }
  private void ensureIceServersIsMutable() {
    com.google.protobuf.Internal.ProtobufList<LivekitRtc$ICEServer> tmp = iceServers_;
    if (!tmp.isModifiable()) {
      iceServers_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  private void setIceServers(
      int index, LivekitRtc$ICEServer value) {
    value.getClass();
    ensureIceServersIsMutable();
    iceServers_.set(index, value);
  }
  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  private void addIceServers(LivekitRtc$ICEServer value) {
    value.getClass();
    ensureIceServersIsMutable();
    iceServers_.add(value);
  }
  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  private void addIceServers(
      int index, LivekitRtc$ICEServer value) {
    value.getClass();
    ensureIceServersIsMutable();
    iceServers_.add(index, value);
  }
  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  private void addAllIceServers(
      Iterable<? extends LivekitRtc$ICEServer> values) {
    ensureIceServersIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, iceServers_);
  }
  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  private void clearIceServers() {
    iceServers_ = emptyProtobufList();
  }
  /**
   * <pre>
   * list of ICE servers to use for RTC
   * </pre>
   *
   * <code>repeated .livekit.ICEServer ice_servers = 4;</code>
   */
  private void removeIceServers(int index) {
    ensureIceServersIsMutable();
    iceServers_.remove(index);
  }

  public static final int CLIENT_CONFIGURATION_FIELD_NUMBER = 5;
  private LivekitModels$ClientConfiguration clientConfiguration_;
  /**
   * <code>.livekit.ClientConfiguration client_configuration = 5;</code>
   */
  public boolean hasClientConfiguration() {
    return clientConfiguration_ != null;
  }
  /**
   * <code>.livekit.ClientConfiguration client_configuration = 5;</code>
   */
  public LivekitModels$ClientConfiguration getClientConfiguration() {
    return clientConfiguration_ == null ? LivekitModels$ClientConfiguration.getDefaultInstance() : clientConfiguration_;
  }
  /**
   * <code>.livekit.ClientConfiguration client_configuration = 5;</code>
   */
  private void setClientConfiguration(LivekitModels$ClientConfiguration value) {
    value.getClass();
    clientConfiguration_ = value;
  }
  /**
   * <code>.livekit.ClientConfiguration client_configuration = 5;</code>
   */
  private void mergeClientConfiguration(LivekitModels$ClientConfiguration value) {
    value.getClass();
    if (clientConfiguration_ != null &&
        clientConfiguration_ != LivekitModels$ClientConfiguration.getDefaultInstance()) {
      clientConfiguration_ =
        LivekitModels$ClientConfiguration.newBuilder(clientConfiguration_).mergeFrom(value).buildPartial();
    } else {
      clientConfiguration_ = value;
    }
  }
  /**
   * <code>.livekit.ClientConfiguration client_configuration = 5;</code>
   */
  private void clearClientConfiguration() {  clientConfiguration_ = null;
  }

  public static final int SERVER_INFO_FIELD_NUMBER = 6;
  private LivekitModels$ServerInfo serverInfo_;
  /**
   * <code>.livekit.ServerInfo server_info = 6;</code>
   */
  public boolean hasServerInfo() {
    return serverInfo_ != null;
  }
  /**
   * <code>.livekit.ServerInfo server_info = 6;</code>
   */
  public LivekitModels$ServerInfo getServerInfo() {
    return serverInfo_ == null ? LivekitModels$ServerInfo.getDefaultInstance() : serverInfo_;
  }
  /**
   * <code>.livekit.ServerInfo server_info = 6;</code>
   */
  private void setServerInfo(LivekitModels$ServerInfo value) {
    value.getClass();
    serverInfo_ = value;
  }
  /**
   * <code>.livekit.ServerInfo server_info = 6;</code>
   */
  private void mergeServerInfo(LivekitModels$ServerInfo value) {
    value.getClass();
    if (serverInfo_ != null &&
        serverInfo_ != LivekitModels$ServerInfo.getDefaultInstance()) {
      serverInfo_ =
        LivekitModels$ServerInfo.newBuilder(serverInfo_).mergeFrom(value).buildPartial();
    } else {
      serverInfo_ = value;
    }
  }
  /**
   * <code>.livekit.ServerInfo server_info = 6;</code>
   */
  private void clearServerInfo() {  serverInfo_ = null;
  }

  public static final int SIF_TRAILER_FIELD_NUMBER = 7;
  private com.google.protobuf.ByteString sifTrailer_;
  /**
   * <code>bytes sif_trailer = 7;</code>
   */
  public com.google.protobuf.ByteString getSifTrailer() {
    return sifTrailer_;
  }
  /**
   * <code>bytes sif_trailer = 7;</code>
   */
  private void setSifTrailer(com.google.protobuf.ByteString value) {
    value.getClass();
  
    sifTrailer_ = value;
  }
  /**
   * <code>bytes sif_trailer = 7;</code>
   */
  private void clearSifTrailer() {
  
    sifTrailer_ = getDefaultInstance().getSifTrailer();
  }

  public static final int ENABLED_PUBLISH_CODECS_FIELD_NUMBER = 8;
  private com.google.protobuf.Internal.ProtobufList<LivekitModels$Codec> enabledPublishCodecs_;
  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  public java.util.List<LivekitModels$Codec> getEnabledPublishCodecsList() {
    return enabledPublishCodecs_;
  }
  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  public java.util.List<? extends LivekitModels$CodecOrBuilder>
      getEnabledPublishCodecsOrBuilderList() {
    return enabledPublishCodecs_;
  }
  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  public int getEnabledPublishCodecsCount() {
    return enabledPublishCodecs_.size();
  }
  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  public LivekitModels$Codec getEnabledPublishCodecs(int index) {
    return enabledPublishCodecs_.get(index);
  }
  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  public LivekitModels$CodecOrBuilder getEnabledPublishCodecsOrBuilder(
      int index) {
    return enabledPublishCodecs_.get(index);
  }
  private void ensureEnabledPublishCodecsIsMutable() {
    com.google.protobuf.Internal.ProtobufList<LivekitModels$Codec> tmp = enabledPublishCodecs_;
    if (!tmp.isModifiable()) {
      enabledPublishCodecs_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  private void setEnabledPublishCodecs(
      int index, LivekitModels$Codec value) {
    value.getClass();
    ensureEnabledPublishCodecsIsMutable();
    enabledPublishCodecs_.set(index, value);
  }
  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  private void addEnabledPublishCodecs(LivekitModels$Codec value) {
    value.getClass();
    ensureEnabledPublishCodecsIsMutable();
    enabledPublishCodecs_.add(value);
  }
  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  private void addEnabledPublishCodecs(
      int index, LivekitModels$Codec value) {
    value.getClass();
    ensureEnabledPublishCodecsIsMutable();
    enabledPublishCodecs_.add(index, value);
  }
  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  private void addAllEnabledPublishCodecs(
      Iterable<? extends LivekitModels$Codec> values) {
    ensureEnabledPublishCodecsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, enabledPublishCodecs_);
  }
  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  private void clearEnabledPublishCodecs() {
    enabledPublishCodecs_ = emptyProtobufList();
  }
  /**
   * <code>repeated .livekit.Codec enabled_publish_codecs = 8;</code>
   */
  private void removeEnabledPublishCodecs(int index) {
    ensureEnabledPublishCodecsIsMutable();
    enabledPublishCodecs_.remove(index);
  }

  public static final int FAST_PUBLISH_FIELD_NUMBER = 9;
  private boolean fastPublish_;
  /**
   * <code>bool fast_publish = 9;</code>
   */
  public boolean getFastPublish() {
    return fastPublish_;
  }
  /**
   * <code>bool fast_publish = 9;</code>
   */
  private void setFastPublish(boolean value) {
    
    fastPublish_ = value;
  }
  /**
   * <code>bool fast_publish = 9;</code>
   */
  private void clearFastPublish() {
    
    fastPublish_ = false;
  }

  public static final int SUBSCRIBER_SDP_FIELD_NUMBER = 10;
  private LivekitRtc$SessionDescription subscriberSdp_;
  /**
   * <code>.livekit.SessionDescription subscriber_sdp = 10;</code>
   */
  public boolean hasSubscriberSdp() {
    return subscriberSdp_ != null;
  }
  /**
   * <code>.livekit.SessionDescription subscriber_sdp = 10;</code>
   */
  public LivekitRtc$SessionDescription getSubscriberSdp() {
    return subscriberSdp_ == null ? LivekitRtc$SessionDescription.getDefaultInstance() : subscriberSdp_;
  }
  /**
   * <code>.livekit.SessionDescription subscriber_sdp = 10;</code>
   */
  private void setSubscriberSdp(LivekitRtc$SessionDescription value) {
    value.getClass();
    subscriberSdp_ = value;
  }
  /**
   * <code>.livekit.SessionDescription subscriber_sdp = 10;</code>
   */
  private void mergeSubscriberSdp(LivekitRtc$SessionDescription value) {
    value.getClass();
    if (subscriberSdp_ != null &&
        subscriberSdp_ != LivekitRtc$SessionDescription.getDefaultInstance()) {
      subscriberSdp_ =
        LivekitRtc$SessionDescription.newBuilder(subscriberSdp_).mergeFrom(value).buildPartial();
    } else {
      subscriberSdp_ = value;
    }
  }
  /**
   * <code>.livekit.SessionDescription subscriber_sdp = 10;</code>
   */
  private void clearSubscriberSdp() {  subscriberSdp_ = null;
  }

  public static LivekitRtcV2$ConnectResponse parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LivekitRtcV2$ConnectResponse parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LivekitRtcV2$ConnectResponse parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LivekitRtcV2$ConnectResponse parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LivekitRtcV2$ConnectResponse parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LivekitRtcV2$ConnectResponse parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LivekitRtcV2$ConnectResponse parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static LivekitRtcV2$ConnectResponse parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static LivekitRtcV2$ConnectResponse parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static LivekitRtcV2$ConnectResponse parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static LivekitRtcV2$ConnectResponse parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static LivekitRtcV2$ConnectResponse parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(LivekitRtcV2$ConnectResponse prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code livekit.ConnectResponse}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        LivekitRtcV2$ConnectResponse, Builder> implements
      MessageLiteOrBuilder {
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
        return new LivekitRtcV2$ConnectResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "room_",
            "participant_",
            "otherParticipants_",
            LivekitModels$ParticipantInfo.class,
            "iceServers_",
            LivekitRtc$ICEServer.class,
            "clientConfiguration_",
            "serverInfo_",
            "sifTrailer_",
            "enabledPublishCodecs_",
            LivekitModels$Codec.class,
            "fastPublish_",
            "subscriberSdp_",
          };
          java.lang.String info =
              "\u0000\n\u0000\u0000\u0001\n\n\u0000\u0003\u0000\u0001\t\u0002\t\u0003\u001b\u0004" +
              "\u001b\u0005\t\u0006\t\u0007\n\b\u001b\t\u0007\n\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<LivekitRtcV2$ConnectResponse> parser = PARSER;
        if (parser == null) {
          synchronized (LivekitRtcV2$ConnectResponse.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<LivekitRtcV2$ConnectResponse>(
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


  private static final LivekitRtcV2$ConnectResponse DEFAULT_INSTANCE;
  static {
    LivekitRtcV2$ConnectResponse defaultInstance = new LivekitRtcV2$ConnectResponse();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      LivekitRtcV2$ConnectResponse.class, defaultInstance);
  }

  public static LivekitRtcV2$ConnectResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<LivekitRtcV2$ConnectResponse> PARSER;

  public static com.google.protobuf.Parser<LivekitRtcV2$ConnectResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
