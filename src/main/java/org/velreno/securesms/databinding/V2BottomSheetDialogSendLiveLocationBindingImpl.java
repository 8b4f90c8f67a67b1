/*
 * Only maps views for the send-live-location layout: it declares no variables and observes no
 * LiveData, so there is nothing to bind. The constructor collects the root and six id-bearing
 * views into a seven-slot array and hands them to the base class. executeBindings merely clears
 * the dirty flag, after which hasPendingBindings reports false.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2BottomSheetDialogSendLiveLocationBindingImpl extends V2BottomSheetDialogSendLiveLocationBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bottom_sheet_dialog_send_live_location_title, 1);
        sViewsWithIds.put(R.id.bottom_sheet_dialog_send_live_location_tab_layout, 2);
        sViewsWithIds.put(R.id.bottom_sheet_dialog_send_live_location_message_input_layout, 3);
        sViewsWithIds.put(R.id.bottom_sheet_dialog_send_live_location_message_edittext, 4);
        sViewsWithIds.put(R.id.bottom_sheet_dialog_send_live_location_button_toggle, 5);
        // Every non-root view is located by id, filling slots 1 through 6 of the mapped array;
        // slot 0 holds the root ConstraintLayout.
        sViewsWithIds.put(R.id.bottom_sheet_dialog_send_live_location_send_button, 6);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public V2BottomSheetDialogSendLiveLocationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public V2BottomSheetDialogSendLiveLocationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observer slots exist, which matches the empty switch
        // in onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[5]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (org.velreno.securesms.components.SendButton) bindings[6]
            , (com.google.android.material.tabs.TabLayout) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets flag 0x1 so that one pass runs and clears it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so the id and value are ignored and true is returned for
        // every call.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // With no observed fields there is no slot to match, so every notification is declined and
        // no rebind is requested.
        return false;
    }


    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing is pushed into the views; clearing the flag under the lock is the whole
            // pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
