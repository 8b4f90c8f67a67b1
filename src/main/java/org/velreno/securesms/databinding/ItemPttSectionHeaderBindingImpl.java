/*
 * Concrete binding for item_ptt_section_header with a ConstraintLayout root and one title view.
 * mapBindings fills a two-slot array from sViewsWithIds, and the constructor passes slot 1 to the
 * parent. No variables exist, so executeBindings only clears the dirty flag that invalidateAll
 * set.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class ItemPttSectionHeaderBindingImpl extends ItemPttSectionHeaderBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 1 is the only IDed view; the constructor casts bindings[1] to the title.
    sViewsWithIds.put(R.id.tvPttSectionTitle, 1);
  }

  @NonNull
  public final ConstraintLayout mboundView0;

  /**
   * -1 means every bit is set, so work shows as pending until the first executeBindings.
   */
  public long mDirtyFlags = -1;

  public ItemPttSectionHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Size 2 covers the root in slot 0 and the title in slot 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  public ItemPttSectionHeaderBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0,
        (AppCompatTextView) bindings[1]);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the root tag, then setRootTag stores this binding on the root for later lookup from
    // the view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Written under the same lock executeBindings uses, so a rebind on the UI thread sees a
        // consistent flag.
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Only zero means there is no pending work.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any ID without storing anything.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are no observed fields, so this always returns false.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // No expressions exist, so no view is touched here.
      mDirtyFlags = 0;
    }
  }
}
