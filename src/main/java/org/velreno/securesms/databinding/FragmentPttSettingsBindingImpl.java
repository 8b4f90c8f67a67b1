/*
 * Connects the fifteen id'd views of fragment_ptt_settings to the base class fields. The static
 * table assigns each view id a slot from 1 to 15, and mapBindings fills a sixteen-slot array from
 * the inflated tree with the root ConstraintLayout at slot 0. The constructor then casts each slot
 * into the matching base parameter. One dirty-flag long, read and written under the instance lock,
 * tracks pending work: it has all bits set at construction, is 1 after invalidateAll and is 0
 * after executeBindings.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;

/**
 * Concrete binding for fragment_ptt_settings. It has no variables, so binding only resets the dirty
 * flags.
 */
public class FragmentPttSettingsBindingImpl extends FragmentPttSettingsBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots follow layout order, but the base constructor takes its views in a different order, so
    // the casts below pick slots out of sequence.
    sViewsWithIds.put(R.id.ivPTTBack, 1);
    sViewsWithIds.put(R.id.tvPttChannelName, 2);
    sViewsWithIds.put(R.id.vTopBarDivider, 3);
    sViewsWithIds.put(R.id.ivChannelAvatar, 4);
    sViewsWithIds.put(R.id.ivEditChannelName, 5);
    sViewsWithIds.put(R.id.rowMute, 6);
    sViewsWithIds.put(R.id.ivPTTMute, 7);
    sViewsWithIds.put(R.id.tvMuteLabel, 8);
    sViewsWithIds.put(R.id.tvMembersTitle, 9);
    sViewsWithIds.put(R.id.llAddMember, 10);
    sViewsWithIds.put(R.id.ivAddMemberIcon, 11);
    sViewsWithIds.put(R.id.rvPttMembers, 12);
    sViewsWithIds.put(R.id.vBottomDivider, 13);
    sViewsWithIds.put(R.id.rowLeave, 14);
    sViewsWithIds.put(R.id.ivPTTLeave, 15);
  }

  @NonNull
  public final ConstraintLayout mboundView0;

  /**
   * -1 sets every bit, so the binding is pending from creation until its first executeBindings.
   */
  public long mDirtyFlags = -1;

  public FragmentPttSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 16 is the array length: the root at index 0 plus the fifteen ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }

  public FragmentPttSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Example of the mapping: the first argument is slot 11 (ivAddMemberIcon), the three
    // ConstraintLayouts are slots 10, 14 and 6 (llAddMember, rowLeave, rowMute), and the last two
    // Views are slots 13 and 3, the bottom and top dividers. Because several arguments share a
    // type, swapping two slots compiles but binds the wrong view.
    super(bindingComponent, root, 0,
        (AppCompatImageView) bindings[11],
        (AppCompatImageView) bindings[4],
        (AppCompatImageView) bindings[5],
        (AppCompatImageView) bindings[1],
        (AppCompatImageView) bindings[15],
        (AppCompatImageView) bindings[7],
        (ConstraintLayout) bindings[10],
        (ConstraintLayout) bindings[14],
        (ConstraintLayout) bindings[6],
        (RecyclerView) bindings[12],
        (AppCompatTextView) bindings[9],
        (AppCompatTextView) bindings[8],
        (AppCompatTextView) bindings[2],
        (View) bindings[13],
        (View) bindings[3]);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the tag that mapBindings read from the root before setRootTag attaches this binding
    // to it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Queues the first binding pass once all fields are set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Done under the lock shared with hasPendingBindings and executeBindings, so the
        // non-atomic long is never seen half-written.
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
      // Any variable id is reported as set, although the value is dropped.
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so this never marks the binding dirty.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // With nothing to bind, the pass only resets the flag, and hasPendingBindings returns false
      // afterwards.
      mDirtyFlags = 0;
    }
  }
}
