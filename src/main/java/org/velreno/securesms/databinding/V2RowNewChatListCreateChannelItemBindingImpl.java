/*
 * Maps the create-channel row's tagged root LinearLayout and, by id, its ImageView into slot 1,
 * which the superclass receives. The dirty flag only tracks whether a pass is due. invalidateAll
 * sets its one bit and requests a rebind, and executeBindings just clears it. setVariable refuses
 * every id.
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
 * Binds the create-channel row; its image is mapped by id and nothing is bound.
 */
public class V2RowNewChatListCreateChannelItemBindingImpl extends V2RowNewChatListCreateChannelItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Puts the view with this id into slot 1 of the mapBindings result.
        sViewsWithIds.put(R.id.v2_row_new_chat_list_create_group_item_image_view, 1);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    // bit 0: invalidate all
    public long mDirtyFlags = -1L;

    public V2RowNewChatListCreateChannelItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // Two slots: the root and the id-mapped image.
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, sIncludes, sViewsWithIds));
    }

    public V2RowNewChatListCreateChannelItemBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0, (android.widget.ImageView) bindings[1]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's binding tag; setRootTag then ties the binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the one bit so that a pass is scheduled, which only clears it again.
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
        // No LiveData is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The copied flags are not used; resetting under the lock is what makes
            // hasPendingBindings return false afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }
}
