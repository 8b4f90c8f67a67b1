/*
 * Connects the seven id'd views of dialog_settings_edit_member to the base class fields. The
 * static table assigns each view id a slot from 1 to 7, and mapBindings fills an eight-slot array
 * from the inflated tree with the root LinearLayout at slot 0. The constructor casts the slots
 * into the base fields. A single dirty-flag long, accessed under the instance lock, tracks pending
 * work: invalidateAll sets bit 0 and requests a rebind, hasPendingBindings tests it, and
 * executeBindings clears it.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.material.button.MaterialButton;
import org.velreno.securesms.components.AvatarImageView;

import org.msb.vatan.R;

/**
 * Concrete binding for dialog_settings_edit_member. It has no variables, so binding only resets the
 * dirty flags.
 */
public class DialogSettingsEditMemberBindingImpl extends DialogSettingsEditMemberBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots follow layout order, while the base constructor takes its views alphabetically, so the
    // constructor reads the slots out of sequence.
    sViewsWithIds.put(R.id.ivMemberAvatar, 1);
    sViewsWithIds.put(R.id.tvMemberName, 2);
    sViewsWithIds.put(R.id.tvMemberLevel, 3);
    sViewsWithIds.put(R.id.btnMakeAdmin, 4);
    sViewsWithIds.put(R.id.btnRemoveAdmin, 5);
    sViewsWithIds.put(R.id.btnRemoveFromChannel, 6);
    sViewsWithIds.put(R.id.btnCancel, 7);
  }

  @NonNull
  public final LinearLayout mboundView0;

  /**
   * Starts with all bits set, so the binding counts as pending even before the constructor's
   * invalidateAll sets the flag to 1.
   */
  public long mDirtyFlags = -1;

  public DialogSettingsEditMemberBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 slots: the root at index 0 plus the seven ids in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  public DialogSettingsEditMemberBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast matches a base parameter: cancel is slot 7, make-admin 4, remove-admin 5,
    // remove-from-channel 6, avatar 1, level 3 and name 2. Swapping two button slots would compile
    // but bind the wrong button.
    super(bindingComponent, root, 0,
        (MaterialButton) bindings[7],
        (MaterialButton) bindings[4],
        (MaterialButton) bindings[5],
        (MaterialButton) bindings[6],
        (AvatarImageView) bindings[1],
        (AppCompatTextView) bindings[3],
        (AppCompatTextView) bindings[2]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Queues the first binding pass as soon as the views are stored.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Reports every variable id as set, although the value is discarded.
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so no change can mark the binding dirty.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // The clear happens under the same lock as the writes in invalidateAll, so a concurrent
      // invalidate is either kept or cleared as a whole.
      mDirtyFlags = 0;
    }
  }
}
