/*
 * Binds the broadcast list screen to a BroadcastListViewModel and a BroadcastClickListener through
 * the data binding library. Each setter, and each change of the observed list LiveData, ORs a
 * dirty bit into mDirtyFlags and requests a rebind. executeBindings takes and clears those bits
 * and re-registers the list observer. It then switches between the RecyclerView and a LinearLayout
 * that is shown only for an empty list, and passes the list and the listener together to an
 * adapter helper.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * mboundView0 is the root ConstraintLayout. mboundView2 is the LinearLayout whose visibility is
 * the reverse of the RecyclerView's.
 */
public class V2ActivityBroadcastListBindingImpl extends V2ActivityBroadcastListBinding  {

    /**
     * No included layouts. Only the FAB is found by ID, in slot 3, while the constructor reads
     * slots 0 to 2 as tagged views.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.broadcast_list_activity_fab, 3);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    public final android.widget.LinearLayout mboundView2;

    public V2ActivityBroadcastListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root, the RecyclerView, the LinearLayout and the FAB.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public V2ActivityBroadcastListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable field: the list LiveData, registered in slot 0.
        super(bindingComponent, root, 1
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.broadcastListActivityListRecyclerview.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Sets the dirty bits to 0x8 and schedules a first pass. With no model yet, that pass
        // shows the RecyclerView, hides the LinearLayout and passes a null list to the adapter
        // helper.
        invalidateAll();
    }

    /**
     * Bit 0x8 lies in both masks that executeBindings tests, 0xd and 0xf, so it refreshes
     * everything.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * Any remaining dirty bit means that a pass is still due.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * IDs 4 and 8 are this layout's two variables. Any other ID returns false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (4 == variableId) {
            setBroadcastClickListener((org.velreno.securesms.v2.scenes.broadcast.BroadcastClickListener) variable);
        }
        else if (8 == variableId) {
            setBroadcastListViewModel((org.velreno.securesms.v2.scenes.broadcast.BroadcastListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x2 is in mask 0xf but not in 0xd, so a new listener reaches the adapter helper without
     * touching either visibility.
     */
    public void setBroadcastClickListener(@Nullable org.velreno.securesms.v2.scenes.broadcast.BroadcastClickListener BroadcastClickListener) {
        this.mBroadcastClickListener = BroadcastClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    /**
     * Bit 0x4 lies in both masks, so a new or null model refreshes the visibilities and the
     * adapter.
     */
    public void setBroadcastListViewModel(@Nullable org.velreno.securesms.v2.scenes.broadcast.BroadcastListViewModel BroadcastListViewModel) {
        this.mBroadcastListViewModel = BroadcastListViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * Only slot 0 exists. A change reported for any other slot is ignored and returns false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBroadcastListViewModelBroadcastListItems((androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastListModel>>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the list value changed. Bit 0x1 lies in both masks, so a new list updates
     * the visibilities and the adapter.
     */
    public final boolean onChangeBroadcastListViewModelBroadcastListItems(androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastListModel>> BroadcastListViewModelBroadcastListItems, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Example: if only the listener changed, dirtyFlags is 0x2. Then 0x2 & 0xf is nonzero, so the
     * list is read again, 0x2 & 0xd is zero, so the visibilities stay as they are, and the adapter
     * helper gets the current list with the new listener.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under one lock means that a change made during this pass sets fresh
        // bits and schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.velreno.securesms.v2.scenes.broadcast.BroadcastClickListener broadcastClickListener = mBroadcastClickListener;
        org.velreno.securesms.v2.scenes.broadcast.BroadcastListViewModel broadcastListViewModel = mBroadcastListViewModel;
        int broadcastListViewModelBroadcastListItemsIsEmptyInt0Int8Int0 = 0;
        int broadcastListViewModelBroadcastListItemsIsEmptyInt0Int0Int8 = 0;
        androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastListModel>> broadcastListViewModelBroadcastListItems = null;
        java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastListModel> broadcastListViewModelBroadcastListItemsValue = null;
        boolean broadcastListViewModelBroadcastListItemsIsEmpty = false;

        if ((dirtyFlags & 0xfL) != 0) {


            // The list is read under the full mask 0xf, because the adapter call at the end needs
            // the current list even when only the listener changed.
            if ((dirtyFlags & 0xfL) != 0) {


                    // read broadcastListViewModel.broadcastListItems
                    broadcastListViewModelBroadcastListItems = broadcastListViewModel != null ? broadcastListViewModel.getBroadcastListItems() : null;
                    // Moves slot 0's observer to the current model's LiveData, or to null when
                    // there is no model.
                    updateLiveDataRegistration(0, broadcastListViewModelBroadcastListItems);


                    // read broadcastListViewModel.broadcastListItems.getValue()
                    broadcastListViewModelBroadcastListItemsValue = broadcastListViewModelBroadcastListItems != null ? broadcastListViewModelBroadcastListItems.getValue() : null;


                    if((dirtyFlags & 0xdL) != 0) {
                        // A null list skips isEmpty and counts as non-empty, so the RecyclerView
                        // shows and the LinearLayout hides.
                        if(broadcastListViewModelBroadcastListItemsValue != null) {
                            // read broadcastListViewModel.broadcastListItems.getValue().isEmpty()
                            broadcastListViewModelBroadcastListItemsIsEmpty = broadcastListViewModelBroadcastListItemsValue.isEmpty();
                        }
                        // Records the branch in the local copy of the flags, two bits for each
                        // outcome because two views depend on it: 0xa0 for empty and 0x50 for
                        // non-empty.
                        if((dirtyFlags & 0xdL) != 0) {
                            if(broadcastListViewModelBroadcastListItemsIsEmpty) {
                                    dirtyFlags |= 0xa0L;
                            }
                            else {
                                    dirtyFlags |= 0x50L;
                            }
                        }
                        // read broadcastListViewModel.broadcastListItems.getValue().isEmpty() ? View.GONE : View.VISIBLE
                        broadcastListViewModelBroadcastListItemsIsEmptyInt0Int8Int0 = ((broadcastListViewModelBroadcastListItemsIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                        // read broadcastListViewModel.broadcastListItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
                        broadcastListViewModelBroadcastListItemsIsEmptyInt0Int0Int8 = ((broadcastListViewModelBroadcastListItemsIsEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    }
            }
        }
        // Example: an empty list gives GONE for the RecyclerView and VISIBLE for the LinearLayout,
        // and a three-item list gives the reverse.
        if ((dirtyFlags & 0xdL) != 0) {

                this.broadcastListActivityListRecyclerview.setVisibility(broadcastListViewModelBroadcastListItemsIsEmptyInt0Int8Int0);
                this.mboundView2.setVisibility(broadcastListViewModelBroadcastListItemsIsEmptyInt0Int0Int8);
        }
        if ((dirtyFlags & 0xfL) != 0) {

                // Runs on any of the four bits. It passes the list and the listener together, and
                // either one may be null.
                org.velreno.securesms.v2.scenes.broadcast.BroadcastListAdapterKt.callBroadcastRecycler(this.broadcastListActivityListRecyclerview, broadcastListViewModelBroadcastListItemsValue, broadcastClickListener);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): broadcastListViewModel.broadcastListItems
        flag 1 (0x2L): broadcastClickListener
        flag 2 (0x4L): broadcastListViewModel
        flag 3 (0x8L): null
        flags 4-7 (0x10L-0x80L): branches of broadcastListViewModel.broadcastListItems.isEmpty() (0x50L not empty, 0xa0L empty)
    flag mapping end*/
}
