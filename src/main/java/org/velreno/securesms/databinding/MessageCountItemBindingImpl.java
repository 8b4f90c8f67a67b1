/*
 * Concrete binding for the message count row. mapBindings fills a one-slot array with the root
 * LinearLayout, and the constructor keeps it and tags the root with this binding. A dirty flag
 * records whether a pass is due: invalidateAll sets it and schedules a rebind, executeBindings
 * clears it, and hasPendingBindings reads it.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the message count row layout; it has no variables, so nothing is bound.
 */
public class MessageCountItemBindingImpl extends MessageCountItemBinding {

    /**
     * Null: no layout is included and no view has an id, so mapBindings needs neither table.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    // bit 0: invalidate all
    public long mDirtyFlags = -1L;

    public MessageCountItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // One slot, for the root.
        this(component, view, ViewDataBinding.mapBindings(component, view, 1, sIncludes, sViewsWithIds));
    }

    public MessageCountItemBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag that let mapBindings place the root in slot 0.
        this.mboundView0.setTag(null);
        // Lets DataBindingUtil.getBinding return this binding from the view.
        setRootTag(view);
        // Last step, so the scheduled pass finds every field set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // Queues executeBindings for a later frame.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Non-zero from construction until the first pass.
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Resetting the flag is all a pass does.
            mDirtyFlags = 0L;
        }
    }
}
