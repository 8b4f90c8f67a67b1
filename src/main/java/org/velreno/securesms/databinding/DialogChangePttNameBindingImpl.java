/*
 * Connects the views of the dialog_change_ptt_name layout to the typed fields of its binding base.
 * The static table assigns four view ids to slots 1 to 4 of the array that mapBindings fills, and
 * the root LinearLayout takes slot 0. The constructor casts those slots into the base fields in
 * the order the base constructor expects. One dirty-flag long, guarded by the instance lock, is
 * the only state: invalidateAll sets bit 0 and requests a rebind, and executeBindings clears it.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import android.widget.LinearLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.msb.vatan.R;

/**
 * Concrete binding for dialog_change_ptt_name. It has no variables, so binding only resets the dirty
 * flags.
 */
public class DialogChangePttNameBindingImpl extends DialogChangePttNameBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These slot numbers index the bindings array that the constructor reads. For example, slot 3
    // is cast to the cancel MaterialButton and slot 2 to the TextInputEditText.
    sViewsWithIds.put(R.id.pttTitleLayout, 1);
    sViewsWithIds.put(R.id.pttTitle, 2);
    sViewsWithIds.put(R.id.cancelButton, 3);
    sViewsWithIds.put(R.id.saveButton, 4);
  }

  @NonNull
  public final LinearLayout mboundView0;

  /**
   * -1 sets every bit, so the binding reports pending work from the moment it is created.
   * invalidateAll then narrows the flag to bit 0.
   */
  public long mDirtyFlags = -1;

  public DialogChangePttNameBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 is the array length: slot 0 holds the root and the four ids above fill slots 1 to 4.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  public DialogChangePttNameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (MaterialButton) bindings[3],
        (TextInputEditText) bindings[2],
        (TextInputLayout) bindings[1],
        (MaterialButton) bindings[4]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the tag that mapBindings read, and setRootTag then attaches this binding to the root
    // view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules the first rebind, so hasPendingBindings stays true
    // until executeBindings runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A long write is not atomic in Java. Taking the same lock as hasPendingBindings and
        // executeBindings keeps those methods from seeing a half-written flag.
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
      // Returns true for every id even though no value is stored, so a caller sees any variable as
      // accepted.
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so a field change never marks this binding dirty.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Nothing needs binding, so this pass only resets the flag, after which hasPendingBindings
      // returns false.
      mDirtyFlags = 0;
    }
  }
}
