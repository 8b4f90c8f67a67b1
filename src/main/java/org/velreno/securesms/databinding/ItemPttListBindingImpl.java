/*
 * Concrete binding for item_ptt_list that finds the layout's views in one pass and hands them to
 * the parent's fields. sViewsWithIds maps each view ID to a slot in the array that mapBindings
 * fills, and slot 0 is the root card. The layout declares no variables or observed fields, so the
 * dirty-flag cycle does no view work. invalidateAll sets one bit and schedules a rebind, and
 * executeBindings just clears it.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import org.msb.vatan.R;

public class ItemPttListBindingImpl extends ItemPttListBinding {
  /**
   * Null because the layout has no included layouts to map.
   */
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots 1 to 8 must stay in step with the indexes cast in the three-argument constructor,
    // where for example slot 3 becomes ivPttChannelActiveDot.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.viewPttSelectedOverlay, 1);
    sViewsWithIds.put(R.id.ivPttChannelAvatar, 2);
    sViewsWithIds.put(R.id.ivPttChannelActiveDot, 3);
    sViewsWithIds.put(R.id.tvPttChannelName, 4);
    sViewsWithIds.put(R.id.ivPttChannelMute, 5);
    sViewsWithIds.put(R.id.tvPttChannelInfo, 6);
    sViewsWithIds.put(R.id.ivPttChannelSettings, 7);
    sViewsWithIds.put(R.id.ivPttChannelStatus, 8);
  }

  @NonNull
  public final MaterialCardView mboundView0;

  /**
   * Starts at -1 (all bits set), so a new binding reports pending work even before invalidateAll
   * narrows it to 1.
   */
  public long mDirtyFlags = -1;

  public ItemPttListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array size is 9: the root in slot 0 plus the eight IDs in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  public ItemPttListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Passes zero local fields because no observable objects are tracked.
    super(bindingComponent, root, 0,
        (AppCompatImageView) bindings[3], (AppCompatImageView) bindings[2],
        (AppCompatImageView) bindings[5], (AppCompatImageView) bindings[7],
        (AppCompatImageView) bindings[8], (AppCompatTextView) bindings[6],
        (AppCompatTextView) bindings[4], (View) bindings[1]);
    this.mboundView0 = (MaterialCardView) bindings[0];
    // Clears the card's tag, then setRootTag stores this binding on the root view so the library
    // can find the binding from the view later.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // The lock guards mDirtyFlags, which executeBindings also writes under the same monitor during
    // the rebind that requestRebind schedules.
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any nonzero value counts as pending, including the starting -1.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for every ID and stores nothing, because the layout declares no variables.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so there is never a change to report.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Only resets the flag; no expression writes to any view.
      mDirtyFlags = 0;
    }
  }
}
