package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * Binds the system message history row; its views are mapped by id and nothing is bound.
 */
public class ItemApprovalSystemMessageHistoryBindingImpl extends ItemApprovalSystemMessageHistoryBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.systemMessageHistoryTitle, 1);
        sViewsWithIds.put(R.id.systemMessageHistoryText, 2);
        sViewsWithIds.put(R.id.systemMessageHistorySender, 3);
        sViewsWithIds.put(R.id.systemMessageHistoryApprover, 4);
        sViewsWithIds.put(R.id.systemMessageHistoryRecipient, 5);
        sViewsWithIds.put(R.id.systemMessageHistoryTimestamp, 6);
        sViewsWithIds.put(R.id.systemMessageHistoryStatus, 7);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    // bit 0: invalidate all
    public long mDirtyFlags = -1L;

    public ItemApprovalSystemMessageHistoryBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 8, sIncludes, sViewsWithIds));
    }

    public ItemApprovalSystemMessageHistoryBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
            mDirtyFlags = 0L;
        }
    }
}
