// Stand-in for the service library's group context of a message: which group or channel, and
// for updates its name, admins, members and avatar.
package org.whispersystems.signalservice.api.messages;

import org.whispersystems.libsignal.util.guava.Optional;

import java.util.List;

public class SignalServiceGroup {

  public enum Type { UNKNOWN, UPDATE, DELIVER, QUIT }

  private final Type                              type;
  private final byte[]                            groupId;
  private final Optional<String>                  name;
  private final Optional<List<String>>            admins;
  private final Optional<List<String>>            members;
  private final Optional<SignalServiceAttachment> avatar;
  private final boolean                           isChannel;
  private final Optional<String>                  groupMap;
  private final boolean                           isGroupV2;

  public SignalServiceGroup(byte[] groupId, boolean isChannel) {
    this(Type.DELIVER, groupId, null, null, null, null, isChannel, null, false);
  }

  public SignalServiceGroup(Type type, byte[] groupId, String name, List<String> admins, List<String> members,
                            SignalServiceAttachment avatar, boolean isChannel, String groupMap, boolean isGroupV2)
  {
    this.type      = type;
    this.groupId   = groupId;
    this.name      = Optional.fromNullable(name);
    this.admins    = Optional.fromNullable(admins);
    this.members   = Optional.fromNullable(members);
    this.avatar    = Optional.fromNullable(avatar);
    this.isChannel = isChannel;
    this.groupMap  = Optional.fromNullable(groupMap);
    this.isGroupV2 = isGroupV2;
  }

  public Type getType() { return type; }
  public byte[] getGroupId() { return groupId; }
  public Optional<String> getName() { return name; }
  public Optional<List<String>> getAdmins() { return admins; }
  public Optional<List<String>> getMembers() { return members; }
  public Optional<SignalServiceAttachment> getAvatar() { return avatar; }
  public boolean isChannel() { return isChannel; }
  public Optional<String> getGroupMap() { return groupMap; }
  public boolean isGroupV2() { return isGroupV2; }
}
