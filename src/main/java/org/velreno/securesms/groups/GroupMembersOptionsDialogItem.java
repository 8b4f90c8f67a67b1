package org.velreno.securesms.groups;

/**
 * One option of a member's options dialog: its id (a MemberOptionsState ordinal) and its title.
 */
public class GroupMembersOptionsDialogItem {

  private final int    id;
  private final String title;

  public GroupMembersOptionsDialogItem(int id, String title) {
    this.id    = id;
    this.title = title;
  }

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }
}
