/*
 * Binds a broadcast list row to a BroadcastListModel by writing the model's title into the name
 * text view through setTitleInBroadcast. No LiveData is observed, so the only triggers are
 * setBroadcastListModel and invalidateAll. Each sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears the bits and rewrites the title if either bit is set.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.v2.extensions.TextViewKt;
import org.velreno.securesms.v2.scenes.broadcast.BroadcastListModel;

public class V2RowBroadcastListItemViewBindingImpl extends V2RowBroadcastListItemViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The two icons are found by id at indices 2 and 3; the container and name text at 0 and 1
        // come from binding tags.
        sViewsWithIds.put(R.id.row_broadcast_list_item_megaphone_imageview, 2);
        sViewsWithIds.put(R.id.row_broadcast_list_item_delete_imageview, 3);
    }
    // bit 0: broadcast list model, bit 1: invalidate all
    public long mDirtyFlags = -1L;

    public V2RowBroadcastListItemViewBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, sIncludes, sViewsWithIds));
    }

    public V2RowBroadcastListItemViewBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // Index 3 (delete icon) and index 2 (megaphone) are passed in the order the base
        // constructor declares them. Zero local fields means nothing is observed.
        super(component, view, 0, (ConstraintLayout) bindings[0], (ImageView) bindings[3], (ImageView) bindings[2],
                (TextView) bindings[1]);
        rowBroadcastListItemContainerConstraintLayout.setTag(null);
        rowBroadcastListItemNameTextview.setTag(null);
        setRootTag(view);
        // The initial invalidate sets bit 1 so the title is written on the first pass even with no
        // model.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 alone is enough since the title mask 3 covers it: 2 & 3 = 2.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // variable id matches the one passed to notifyPropertyChanged by the setter
        if (7 == variableId) {
            setBroadcastListModel((BroadcastListModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setBroadcastListModel(BroadcastListModel mBroadcastListModel) {
        this.mBroadcastListModel = mBroadcastListModel;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Clearing under the lock keeps a model set during binding for the next pass.
            this.mDirtyFlags = 0L;
        }
        BroadcastListModel broadcastListModel = this.mBroadcastListModel;
        long modelDirty = dirtyFlags & 3L;
        // Example: flags 1 after setBroadcastListModel gives 1 & 3 = 1, so the title is read. With
        // a null model the title stays null and is still passed on.
        String title = modelDirty != 0L && broadcastListModel != null ? broadcastListModel.getTitle() : null;
        if (modelDirty != 0L) {
            TextViewKt.setTitleInBroadcast(rowBroadcastListItemNameTextview, title);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed LiveData there is nothing to react to, so no field change ever triggers
        // a rebind.
        return false;
    }
}
