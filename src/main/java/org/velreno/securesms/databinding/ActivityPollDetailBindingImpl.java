/*
 * Concrete binding for the poll detail layout, with one variable. Setting the model, either
 * directly or through setVariable with id 46, stores it, sets dirty bit 0x1 and requests a rebind.
 * invalidateAll sets bit 0x2. executeBindings takes and clears the flags and, if either bit was
 * set, passes the current model to pollPollDetailRecycler for the RecyclerView.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;
import org.velreno.securesms.poll.PollDetailAdapterKt;
import org.velreno.securesms.poll.PollDetailWrapperModel;

public class ActivityPollDetailBindingImpl extends ActivityPollDetailBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the toolbar is found by id; the root at slot 0 and the recycler at slot 1 are
        // located by binding tags, making the three slots requested below.
        sViewsWithIds.put(R.id.activity_pool_detail_toolbar, 2);
    }
    @NonNull
    public final LinearLayout mboundView0;

    public ActivityPollDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public ActivityPollDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            , (Toolbar) bindings[2]
            );
        this.activityPoolDetailRecyclerView.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR replaces any pending 0x1, but since executeBindings
                // tests both bits together the list is still rebound with the stored model.
                mDirtyFlags = 0x2L;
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
        // 46 is the same id that the setter reports through notifyPropertyChanged; any other id
        // leaves the binding untouched and returns false.
        if (46 == variableId) {
            setPollDetailWrapperModel((PollDetailWrapperModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPollDetailWrapperModel(@Nullable PollDetailWrapperModel pollDetailWrapperModel) {
        this.mPollDetailWrapperModel = pollDetailWrapperModel;
        synchronized(this) {
            // OR keeps a pending invalidate bit, so a full rebind already asked for is not
            // dropped.
            mDirtyFlags |= 0x1L;
        }
        // Notifies this binding's property listeners, then requests a rebind; the rebind is
        // deferred, so several sets in a row can be applied in one executeBindings.
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read after the flags are cleared; a set that lands after the lock is
        // released marks the flag again and gets its own pass.
        PollDetailWrapperModel pollDetailWrapperModel = mPollDetailWrapperModel;
        // 0x3 covers both bits. Example: after only setPollDetailWrapperModel the flags are 0x1,
        // and 0x1 & 0x3 is nonzero, so the adapter call runs; with flags 0 nothing happens.
        if ((dirtyFlags & 0x3L) != 0) {
            PollDetailAdapterKt.pollPollDetailRecycler(this.activityPoolDetailRecyclerView, pollDetailWrapperModel);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pollDetailWrapperModel
        flag 1 (0x2L): null
    flag mapping end*/
}
