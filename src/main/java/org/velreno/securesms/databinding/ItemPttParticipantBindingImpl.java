/*
 * Concrete binding for item_ptt_participant that resolves the root ConstraintLayout and its two
 * IDed views in a single scan of the view tree. mapBindings fills a three-slot array from
 * sViewsWithIds, and the constructor casts each slot into the parent's fields. With no variables
 * or observed fields, the dirty flag only records whether the empty binding pass is still due.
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
import org.velreno.securesms.components.AvatarImageView;

public class ItemPttParticipantBindingImpl extends ItemPttParticipantBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These slot numbers are read back as bindings[1] and bindings[2] in the constructor, so the
    // table and the casts must change together.
    sViewsWithIds.put(R.id.ivParticipantImage, 1);
    sViewsWithIds.put(R.id.tvParticipantName, 2);
  }

  @NonNull
  public final ConstraintLayout mboundView0;

  /**
   * The initial -1 makes hasPendingBindings true from construction until the first
   * executeBindings.
   */
  public long mDirtyFlags = -1;

  public ItemPttParticipantBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Size 3 holds the root in slot 0 plus the two views listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  public ItemPttParticipantBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0,
        (AvatarImageView) bindings[1], (AppCompatTextView) bindings[2]);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // The root's tag is cleared before setRootTag puts this binding on the view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Setting 1 and then calling requestRebind schedules executeBindings, which sets the flag
        // back to 0.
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
    // Accepts any variable ID and ignores the value; there are no variables to store.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so no field change ever needs a rebind.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Clearing the flag is the whole binding pass, since no view depends on an expression.
      mDirtyFlags = 0;
    }
  }
}
