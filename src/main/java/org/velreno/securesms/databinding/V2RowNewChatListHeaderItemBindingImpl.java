/*
 * Shows a section title in the header row of the new chat list. Setting the header model records
 * it, raises bit 0 and requests a rebind. executeBindings snapshots and clears the flags under the
 * lock, then writes the model's title when bit 0 or the full-refresh bit 1 is set. No view is
 * looked up by id, so sViewsWithIds is null and both views are found by their layout tags.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * Binds a section title row: the model's title.
 */
public class V2RowNewChatListHeaderItemBindingImpl extends V2RowNewChatListHeaderItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView mboundView1;
    // bit 0: newChatHeaderItem, bit 1: invalidate all
    public long mDirtyFlags = -1L;

    public V2RowNewChatListHeaderItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // Two slots: root layout at 0, title text at 1.
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, sIncludes, sViewsWithIds));
    }

    public V2RowNewChatListHeaderItemBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 2 is bit 1 alone, the full-refresh value; it replaces the initial -1 once the
            // constructor runs.
            mDirtyFlags = 2L;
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
        // Only this id is accepted. It is also the id the setter sends to notifyPropertyChanged.
        if (41 == variableId) {
            setNewChatHeaderItem((org.velreno.securesms.v2.scenes.new_chat.NewChatHeaderModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setNewChatHeaderItem(@Nullable org.velreno.securesms.v2.scenes.new_chat.NewChatHeaderModel NewChatHeaderItem) {
        this.mNewChatHeaderItem = NewChatHeaderItem;
        synchronized (this) {
            // The OR keeps a pending full refresh set, so a model set right after construction
            // still has both bits in the next pass.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No LiveData is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        org.velreno.securesms.v2.scenes.new_chat.NewChatHeaderModel newChatHeaderItem = mNewChatHeaderItem;
        java.lang.String text = null;

        // A null model gives a null title. Flags of 0x2 from invalidateAll alone also reach this
        // branch.
        if ((dirtyFlags & 0x3L) != 0) {
            // read newChatHeaderItem.title
            text = newChatHeaderItem != null ? newChatHeaderItem.getTitle() : null;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The view is written on every pass where either bit is set, even when the title did
            // not change.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, text);
        }
    }
}
