// Stand-in for the service library's group/channel operation: what a client asks the group server
// to do and what the server answers (the group as it stands after the operation).
package org.whispersystems.signalservice.internal.push;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupOperationDTO {

  /** Prefixes of the extended ids; the operations carry the reduced id (the part after them). */
  public static final String GROUP_PREFIX   = "__textsecure_group__!";
  public static final String CHANNEL_PREFIX = "__text_unsecure_channel__!";

  private String                           groupId;
  private int                              actionType;
  private String                           title = "";
  private byte[]                           avatar;
  private HashMap<String, GroupMember>     allMembers = new HashMap<>();
  private List<String>                     admins = new ArrayList<>();
  private List<String>                     addedMemberList = new ArrayList<>();
  private List<String>                     removedMemberList = new ArrayList<>();
  private List<String>                     addedAdmins = new ArrayList<>();
  private List<String>                     removedAdmins = new ArrayList<>();
  private HashMap<String, GroupMemberKeys> keys;
  private String                           myKey;
  private boolean                          isRestricted;
  private GroupPermission                  permission;
  private HashMap<String, GroupPermission> adminsPermissions;
  private HashMap<String, GroupPermission> updatedAdminPermissions;
  private int                              historyCount;
  private List<Long>                       pinMessageTimestamp;

  public GroupOperationDTO() {}

  public String getGroupId() { return groupId; }
  public int getActionType() { return actionType; }
  public String getTitle() { return title == null ? "" : title; }
  public byte[] getAvatar() { return avatar; }
  public HashMap<String, GroupMember> getAllMembers() { return allMembers; }
  public List<String> getAdmins() { return admins; }
  public List<String> getAddedMemberList() { return addedMemberList; }
  public List<String> getRemovedMemberList() { return removedMemberList; }
  public List<String> getAddedAdmins() { return addedAdmins; }
  public List<String> getRemovedAdmins() { return removedAdmins; }
  public HashMap<String, GroupMemberKeys> getKeys() { return keys; }
  public String getMyKey() { return myKey; }
  public boolean isRestricted() { return isRestricted; }
  public GroupPermission getPermission() { return permission; }
  public HashMap<String, GroupPermission> getAdminsPermissions() { return adminsPermissions; }
  public HashMap<String, GroupPermission> getUpdatedAdminPermissions() { return updatedAdminPermissions; }
  public int getHistoryCount() { return historyCount; }
  public List<Long> getPinMessageTimestamp() { return pinMessageTimestamp; }

  public void setTitle(String title) { this.title = title; }
  public void setAvatar(byte[] avatar) { this.avatar = avatar; }
  public void setAllMembers(HashMap<String, GroupMember> allMembers) { this.allMembers = allMembers; }
  public void setAdmins(List<String> admins) { this.admins = admins; }
  public void setMyKey(String myKey) { this.myKey = myKey; }
  public void setRestricted(boolean restricted) { this.isRestricted = restricted; }
  public void setPermission(GroupPermission permission) { this.permission = permission; }
  public void setAdminsPermissions(HashMap<String, GroupPermission> adminsPermissions) { this.adminsPermissions = adminsPermissions; }
  public void setHistoryCount(int historyCount) { this.historyCount = historyCount; }

  /** The id the app keys its group (or channel) by: the prefix and the reduced id. */
  public String getExtendedId(boolean isChannel) {
    return (isChannel ? CHANNEL_PREFIX : GROUP_PREFIX) + groupId;
  }

  public String getExtendedGroupId() {
    return getExtendedId(false);
  }

  public static class Builder {
    private final GroupOperationDTO dto = new GroupOperationDTO();

    public Builder(String groupId, int actionType) {
      dto.groupId    = groupId;
      dto.actionType = actionType;
    }

    public Builder withTitle(String title) { dto.title = title; return this; }
    public Builder withAvatar(byte[] avatar) { dto.avatar = avatar; return this; }
    public Builder withAllMembers(HashMap<String, GroupMember> members) { dto.allMembers = members; return this; }
    public Builder withAdmins(List<String> admins) { dto.admins = admins; return this; }
    public Builder withAddedMembers(List<String> members) { dto.addedMemberList = members; return this; }
    public Builder withRemovedMembers(List<String> members) { dto.removedMemberList = members; return this; }
    public Builder withAddedAdmins(List<String> admins) { dto.addedAdmins = admins; return this; }
    public Builder withRemovedAdmins(List<String> admins) { dto.removedAdmins = admins; return this; }
    public Builder withKeys(HashMap<String, GroupMemberKeys> keys) { dto.keys = keys; return this; }
    public Builder withRestricted(boolean restricted) { dto.isRestricted = restricted; return this; }
    public Builder withPermission(GroupPermission permission) { dto.permission = permission; return this; }
    public Builder withUpdatedAdminPermissions(HashMap<String, GroupPermission> permissions) { dto.updatedAdminPermissions = permissions; return this; }
    public Builder withHistoryCount(int historyCount) { dto.historyCount = historyCount; return this; }
    public Builder withPinMessageTimestamp(List<Long> timestamps) { dto.pinMessageTimestamp = timestamps; return this; }

    public GroupOperationDTO build() { return dto; }
  }
}
