package org.velreno.securesms.groups;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one row of a member's options dialog, kept as the row's tag.
 */
public class GroupMembersOptionsDialogViewHolder {
  public LinearLayout optionsLinearLayout;
  public TextView     optionTitle;
}
