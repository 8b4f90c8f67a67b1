/*
 * Declares the binding type for a group-selection row. It exposes the row's checkbox, container,
 * avatar and name views as fields and holds the GroupSelectionListModel shown by the row. A
 * subclass supplies the views through the constructor and implements setGroupSelectionListModel,
 * and callers get an instance from the static inflate methods, which inflate the row layout and
 * return its binding.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.checkbox.MaterialCheckBox;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.emoji.EmojiTextView;
import org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListModel;

public abstract class V2RowGroupSelectionListItemViewBinding extends ViewDataBinding {
  public final MaterialCheckBox v2RowGroupSelectionCheckbox;

  public final ConstraintLayout v2RowGroupSelectionContainer;

  public final AvatarImageView v2RowGroupSelectionListItemRecipientAvatarImageView;

  public final EmojiTextView v2RowGroupSelectionName;

  /**
   * Starts null, as nothing in this class assigns it.
   */
  public GroupSelectionListModel mGroupSelectionListModel;

  /**
   * _localFieldCount is passed straight to ViewDataBinding, and the four views are stored exactly
   * as given, so the caller decides which inflated view fills each field.
   */
  public V2RowGroupSelectionListItemViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialCheckBox v2RowGroupSelectionCheckbox,
      ConstraintLayout v2RowGroupSelectionContainer,
      AvatarImageView v2RowGroupSelectionListItemRecipientAvatarImageView,
      EmojiTextView v2RowGroupSelectionName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2RowGroupSelectionCheckbox = v2RowGroupSelectionCheckbox;
    this.v2RowGroupSelectionContainer = v2RowGroupSelectionContainer;
    this.v2RowGroupSelectionListItemRecipientAvatarImageView = v2RowGroupSelectionListItemRecipientAvatarImageView;
    this.v2RowGroupSelectionName = v2RowGroupSelectionName;
  }

  public abstract void setGroupSelectionListModel(GroupSelectionListModel groupSelectionListModel);

  public static V2RowGroupSelectionListItemViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static V2RowGroupSelectionListItemViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the group-selection row layout into root, attaching it only when
    // attachToRoot is true, and returns the binding created for it.
    return ViewDataBinding.<V2RowGroupSelectionListItemViewBinding>inflateInternal(inflater, R.layout.v2_row_group_selection_list_item_view, root, attachToRoot, component);
  }
}
