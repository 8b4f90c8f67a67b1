/*
 * Maps the join-call row's root LinearLayout by its binding tag and, through the id table, its
 * JoinCallView into slot 1, which the superclass receives. Binding passes change no view:
 * executeBindings only resets the single flag bit 0x1 that invalidateAll sets, and setVariable
 * refuses every id.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import org.msb.vatan.R;

/**
 * No variables and no observed fields. The join-call row is filled by JoinCallView itself.
 */
public class V2RowCallLogListJoinCallViewBindingImpl extends V2RowCallLogListJoinCallViewBinding  {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root and slot 1 the join-call view.
        sViewsWithIds = new android.util.SparseIntArray();
        // mapBindings uses this table to put the view with this id into slot 1 even though it has
        // no binding tag.
        sViewsWithIds.put(R.id.v2_row_call_log_list_view, 1);
    }
    // views
    public final android.widget.LinearLayout mboundView0;

    public V2RowCallLogListJoinCallViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots: the root and the one id-mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public V2RowCallLogListJoinCallViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (org.velreno.securesms.util.views.JoinCallView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's layout tag; setRootTag then links the binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The only flag bit; it keeps hasPendingBindings true until the next
                // executeBindings clears it.
                mDirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, Object variable)  {
        // this layout declares no variables
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Cleared under the same lock as invalidateAll and hasPendingBindings, so they see the
            // zeroed value.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
