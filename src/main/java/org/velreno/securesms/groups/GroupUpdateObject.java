package org.velreno.securesms.groups;

import java.util.List;

import org.velreno.securesms.recipients.Recipient;

/**
 * A legacy group update handed to UpdateGroupTask: the group's members and admins after the
 * change, and whether the members are being added (then the new ones are checked first).
 */
public class GroupUpdateObject {

  private final List<Recipient> groupMembers;
  private final List<Recipient> groupAdmins;
  private final boolean         addMembers;

  public GroupUpdateObject(List<Recipient> groupMembers, List<Recipient> groupAdmins, boolean addMembers) {
    this.groupMembers = groupMembers;
    this.groupAdmins  = groupAdmins;
    this.addMembers   = addMembers;
  }

  public List<Recipient> getGroupMembers() {
    return groupMembers;
  }

  public List<Recipient> getGroupAdmins() {
    return groupAdmins;
  }

  public boolean isAddMembers() {
    return addMembers;
  }
}
