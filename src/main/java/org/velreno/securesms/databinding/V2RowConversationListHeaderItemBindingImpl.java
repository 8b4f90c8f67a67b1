/*
 * Holds the conversation list header binding, whose only mapped view is the root LinearLayout and
 * whose only variable is threadID. setThreadID stores the value, sets bit 0x1, notifies property
 * 61 and requests a rebind, but executeBindings just clears the flags, so a new thread id updates
 * no view.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the conversation list header row. Its layout has no bound view, so threadID is only kept.
 */
public class V2RowConversationListHeaderItemBindingImpl extends V2RowConversationListHeaderItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    // bit 0: threadID, bit 1: invalidate all
    public long mDirtyFlags = -1L;

    public V2RowConversationListHeaderItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // One slot: only the root view is mapped.
        this(component, view, ViewDataBinding.mapBindings(component, view, 1, sIncludes, sViewsWithIds));
    }

    public V2RowConversationListHeaderItemBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's binding tag; setRootTag below ties the binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR, so any bit set earlier is replaced by the full-refresh
            // bit.
            mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // 61 is BR.threadID.
        if (61 == variableId) {
            // The cast accepts null; a value of another type throws ClassCastException here.
            setThreadID((java.lang.Long) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setThreadID(@Nullable java.lang.Long ThreadID) {
        this.mThreadID = ThreadID;
        synchronized (this) {
            // The bit only makes hasPendingBindings true until the next pass clears it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing without reading the flags is enough, since no view depends on them.
            mDirtyFlags = 0L;
        }
    }
}
