/*
 * Concrete binding for item_ptt_settings_member that finds the root ConstraintLayout and three
 * IDed views in one tree scan. mapBindings fills a four-slot array from sViewsWithIds, and the
 * constructor casts the slots into the parent's fields. The layout binds no variables, so
 * invalidateAll and executeBindings only set and clear a dirty flag.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.FromTextView;

public class ItemPttSettingsMemberBindingImpl extends ItemPttSettingsMemberBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 3 go to the avatar, the name and the level. The constructor reads them back in
    // reverse to fit the parent's parameter order.
    sViewsWithIds.put(R.id.ivMemberAvatar, 1);
    sViewsWithIds.put(R.id.ftvMemberName, 2);
    sViewsWithIds.put(R.id.ftvMemberLevel, 3);
  }

  @NonNull
  public final ConstraintLayout mboundView0;

  /**
   * Starting at -1 makes a new binding report pending work until its first pass runs.
   */
  public long mDirtyFlags = -1;

  public ItemPttSettingsMemberBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Size 4 is the root in slot 0 plus the three IDs above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public ItemPttSettingsMemberBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // bindings[3] is ftvMemberLevel and bindings[1] is ivMemberAvatar, as set in sViewsWithIds;
    // changing either side alone breaks the casts.
    super(bindingComponent, root, 0,
        (FromTextView) bindings[3], (FromTextView) bindings[2], (AvatarImageView) bindings[1]);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the root tag, then setRootTag stores this binding on the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Uses the same monitor as executeBindings, which resets this flag during the scheduled
        // rebind.
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True from construction, and after every invalidateAll, until executeBindings runs.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Every ID is reported as accepted and the value is dropped, since no variables exist.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observables are tracked, so there is no change to handle.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Clearing the flag is all a binding pass does here.
      mDirtyFlags = 0;
    }
  }
}
