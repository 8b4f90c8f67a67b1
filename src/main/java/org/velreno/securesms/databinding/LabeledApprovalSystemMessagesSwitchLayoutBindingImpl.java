/*
 * Concrete data binding for a layout with a RelativeLayout root, a SwitchCompat and two text
 * views. sViewsWithIds gives the switch, the pending text and the history text slots 1 to 3 of the
 * array that mapBindings fills. The constructor hands those views to the superclass. No variables
 * or observed fields exist, so the dirty flag only records whether an empty binding pass is still
 * due.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class LabeledApprovalSystemMessagesSwitchLayoutBindingImpl extends LabeledApprovalSystemMessagesSwitchLayoutBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The constructor reads these slot numbers back, so the table and the casts must change
    // together.
    sViewsWithIds.put(R.id.switch_view, 1);
    sViewsWithIds.put(R.id.tvPending, 2);
    sViewsWithIds.put(R.id.tvHistory, 3);
  }

  @NonNull
  public final RelativeLayout mboundView0;

  /**
   * -1 has every bit set, so a new binding counts as pending until the first executeBindings.
   */
  public long mDirtyFlags = -1;

  public LabeledApprovalSystemMessagesSwitchLayoutBindingImpl(
      @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Size 4 covers the root in slot 0 plus the three IDed views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public LabeledApprovalSystemMessagesSwitchLayoutBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // Passes the switch first, then bindings[3] (tvHistory) before bindings[2] (tvPending), so the
    // superclass parameters run switch, history, pending.
    super(bindingComponent, root, 0,
        (SwitchCompat) bindings[1], (TextView) bindings[3], (TextView) bindings[2]);
    this.mboundView0 = (RelativeLayout) bindings[0];
    // Clears the root tag so that setRootTag can attach this binding to the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Set under the lock that executeBindings also takes, then requestRebind schedules that
        // pass.
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any nonzero flag, including the starting -1, reports pending work.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for every ID and keeps no value, as the layout has no variables.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so a field change never triggers a rebind.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // The pass only resets the flag, because no view is bound to an expression.
      mDirtyFlags = 0;
    }
  }
}
