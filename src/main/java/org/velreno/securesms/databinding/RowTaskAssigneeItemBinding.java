/*
 * Gives typed access to an assignee row: an avatar, a checkbox and a name inside a LinearLayout.
 * inflate inflates the row detached, optionally attaches it to the parent, and returns the result
 * of bind. bind finds the three children by ID and throws NullPointerException naming the first
 * one that is missing.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;

/**
 * Typed handles on row_task_assignee_item: a member's avatar, name and the box that picks them.
 */
public final class RowTaskAssigneeItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AvatarImageView rowTaskAssigneeAvatar;

  @NonNull
  public final CheckBox rowTaskAssigneeCheckbox;

  @NonNull
  public final TextView rowTaskAssigneeName;

  public RowTaskAssigneeItemBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarImageView rowTaskAssigneeAvatar, @NonNull CheckBox rowTaskAssigneeCheckbox,
      @NonNull TextView rowTaskAssigneeName) {
    this.rootView = rootView;
    this.rowTaskAssigneeAvatar = rowTaskAssigneeAvatar;
    this.rowTaskAssigneeCheckbox = rowTaskAssigneeCheckbox;
    this.rowTaskAssigneeName = rowTaskAssigneeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTaskAssigneeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached means the view passed to bind is the row itself. With attachToParent set
    // to true, the parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.row_task_assignee_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTaskAssigneeItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run avatar, then checkbox, then name. id is reassigned before each one, so a
    // break leaves it on the missing child. Example: a layout without the checkbox exits with id
    // equal to R.id.row_task_assignee_checkbox.
    missingId: {
      id = R.id.row_task_assignee_avatar;
      AvatarImageView rowTaskAssigneeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (rowTaskAssigneeAvatar == null) {
        break missingId;
      }

      id = R.id.row_task_assignee_checkbox;
      CheckBox rowTaskAssigneeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (rowTaskAssigneeCheckbox == null) {
        break missingId;
      }

      id = R.id.row_task_assignee_name;
      TextView rowTaskAssigneeName = ViewBindings.findChildViewById(rootView, id);
      if (rowTaskAssigneeName == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root that is not a LinearLayout
      // throws ClassCastException here.
      return new RowTaskAssigneeItemBinding((LinearLayout) rootView, rowTaskAssigneeAvatar,
          rowTaskAssigneeCheckbox, rowTaskAssigneeName);
    }
    // Resolves the numeric ID to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
