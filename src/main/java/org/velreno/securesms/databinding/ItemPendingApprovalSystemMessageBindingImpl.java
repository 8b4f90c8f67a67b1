/*
 * Concrete binding for the pending approval row. mapBindings walks the inflated tree into a
 * nine-slot array using the id table: slot 0 is the root LinearLayout, slots 1 to 6 the text views
 * and slots 7 and 8 the two buttons, which the second constructor casts and passes upward in that
 * order. A single dirty flag records whether a pass is due: invalidateAll sets it and schedules
 * one, executeBindings clears it, and hasPendingBindings reads it, each under the object's lock.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import org.msb.vatan.R;

/**
 * No variables and no observed fields. This binding only holds view references.
 */
public class ItemPendingApprovalSystemMessageBindingImpl extends ItemPendingApprovalSystemMessageBinding  {

    /**
     * Null since nothing is included from another layout.
     */
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each number is a bindings[] index read in the second constructor; the two lists have to
        // change together.
        sViewsWithIds.put(R.id.pendingSystemMessageTitle, 1);
        sViewsWithIds.put(R.id.pendingSystemMessageText, 2);
        sViewsWithIds.put(R.id.pendingSystemMessageSender, 3);
        sViewsWithIds.put(R.id.pendingSystemMessageApprover, 4);
        sViewsWithIds.put(R.id.pendingSystemMessageRecipient, 5);
        sViewsWithIds.put(R.id.pendingSystemMessageTimestamp, 6);
        sViewsWithIds.put(R.id.pendingSystemMessageApproveButton, 7);
        sViewsWithIds.put(R.id.pendingSystemMessageRejectButton, 8);
    }
    // views
    public final android.widget.LinearLayout mboundView0;

    public ItemPendingApprovalSystemMessageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 9 slots: the root plus the eight ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ItemPendingApprovalSystemMessageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[8]
            );
        // Slot 0 holds the root, which mapBindings finds by its layout tag; the tag is cleared
        // once the root is placed.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Lets DataBindingUtil.getBinding return this binding from the root view.
        setRootTag(root);
        // Called after all fields are assigned, so the queued pass runs on a complete object.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this layout uses.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings rather than calling it directly.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until the first executeBindings after construction or after
            // invalidateAll.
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
        // The switch has no cases because no field is observed, so every change is reported as not
        // handled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With nothing bound, a pass only resets the flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
