/*
 * Binds the new-broadcast screen's layout to a NewBroadcastViewModel and a
 * NewBroadcastClickListener. The setters and the two observed LiveData fields, the title and the
 * member list items, do no view work themselves. They set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits and pushes only the affected values to
 * the views: the title into the name edit text, and the list into the members RecyclerView through
 * callNewBroadcastRecycler. It also sets the RecyclerView's visibility from whether the list is
 * empty. invalidateAll sets bit 0x10, which every mask in executeBindings contains, so a full pass
 * refreshes everything.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2ActivityNewBroadcastBindingImpl extends V2ActivityNewBroadcastBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
// Maps the ids of views with no binding expression to their slots (3 to 6). Slots 0 to 2, the root
// and the two views that do have expressions, are found by their binding tags instead.
sViewsWithIds = new SparseIntArray();
sViewsWithIds.put(R.id.new_broadcast_activity_top_left_image_view, 3);
sViewsWithIds.put(R.id.new_broadcast_activity_name_text_input_layout, 4);
sViewsWithIds.put(R.id.new_broadcast_activity_divider_view, 5);
sViewsWithIds.put(R.id.new_broadcast_activity_fab, 6);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // dirty flag
    public long mDirtyFlags = -1L;

    public V2ActivityNewBroadcastBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots, indices 0 to 6, matching the casts in the three-argument constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public V2ActivityNewBroadcastBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields: the title LiveData (field 0) and the list
        // LiveData (field 1), both dispatched in onFieldChange.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[5]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            , (android.widget.ImageView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the binding tags on the views that were found by tag, once mapBindings has
        // located them.
        this.mboundView0.setTag(null);
        this.newBroadcastActivityMembersRecyclerview.setTag(null);
        this.newBroadcastActivityNameTextInputEdittext.setTag(null);
        setRootTag(root);
        // Starts with all bindings pending, so the first executeBindings fills every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags with 0x10. Because the masks 0x15, 0x1e and
                // 0x16 all contain 0x10, the next pass recomputes the title, the list and the
                // visibility.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including bits set by LiveData changes through
            // onFieldChange.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 38 and 37 are the ids the two setters pass to notifyPropertyChanged. Any other id
        // returns false, which tells the caller the variable is not part of this layout.
        if (38 == variableId) {
            setNewBroadcastViewModel((org.velreno.securesms.v2.scenes.broadcast.NewBroadcastViewModel) variable);
        }
        else if (37 == variableId) {
            setNewBroadcastClickListener((org.velreno.securesms.v2.scenes.broadcast.NewBroadcastClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setNewBroadcastViewModel(@Nullable org.velreno.securesms.v2.scenes.broadcast.NewBroadcastViewModel NewBroadcastViewModel) {
        this.mNewBroadcastViewModel = NewBroadcastViewModel;
        synchronized(this) {
            // Bit 0x4 is in every mask in executeBindings. A new view model therefore re-reads
            // both LiveData objects and re-registers the observers on them.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }
    public void setNewBroadcastClickListener(@Nullable org.velreno.securesms.v2.scenes.broadcast.NewBroadcastClickListener NewBroadcastClickListener) {
        this.mNewBroadcastClickListener = NewBroadcastClickListener;
        synchronized(this) {
            // Bit 0x8 is only in mask 0x1e. A new listener re-runs callNewBroadcastRecycler with
            // the current list but leaves the visibility alone. Example: dirty 0x8 gives 0x8 &
            // 0x1e != 0 but 0x8 & 0x16 == 0.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index passed to updateLiveDataRegistration in executeBindings.
        // Returning true tells the base class that the change needs a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeNewBroadcastViewModelBroadcastTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeNewBroadcastViewModelNewBroadcastDetailListItems((androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel>>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeNewBroadcastViewModelBroadcastTitle(androidx.lifecycle.LiveData<java.lang.String> NewBroadcastViewModelBroadcastTitle, int fieldId) {
        // fieldId 0 is the id used when a LiveData value changes. Any other id is ignored and
        // returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeNewBroadcastViewModelNewBroadcastDetailListItems(androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel>> NewBroadcastViewModelNewBroadcastDetailListItems, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot of the flags and clears them under the lock. A setter or LiveData
            // change that arrives while the views are being updated then sets fresh bits and
            // schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String newBroadcastViewModelBroadcastTitleGetValue = null;
        org.velreno.securesms.v2.scenes.broadcast.NewBroadcastViewModel newBroadcastViewModel = mNewBroadcastViewModel;
        java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel> newBroadcastViewModelNewBroadcastDetailListItemsGetValue = null;
        int newBroadcastViewModelNewBroadcastDetailListItemsisEmptyViewGONEViewVISIBLE = 0;
        org.velreno.securesms.v2.scenes.broadcast.NewBroadcastClickListener newBroadcastClickListener = mNewBroadcastClickListener;
        boolean newBroadcastViewModelNewBroadcastDetailListItemsisEmpty = false;
        androidx.lifecycle.LiveData<java.lang.String> newBroadcastViewModelBroadcastTitle = null;
        androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel>> newBroadcastViewModelNewBroadcastDetailListItems = null;

        // 0x1f covers all five input bits, so nothing is read unless at least one input changed.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x15 is the title LiveData (0x1), the view model (0x4) or a full invalidate (0x10).
            if ((dirtyFlags & 0x15L) != 0) {

                    if (newBroadcastViewModel != null) {
                        // read newBroadcastViewModel.broadcastTitle
                        newBroadcastViewModelBroadcastTitle = newBroadcastViewModel.getBroadcastTitle();
                    }
                    // With no view model this registers null, which drops the observer on any
                    // earlier title LiveData so it no longer triggers rebinds.
                    updateLiveDataRegistration(0, newBroadcastViewModelBroadcastTitle);


                    if (newBroadcastViewModelBroadcastTitle != null) {
                        // read newBroadcastViewModel.broadcastTitle.getValue()
                        newBroadcastViewModelBroadcastTitleGetValue = newBroadcastViewModelBroadcastTitle.getValue();
                    }
            }
            // 0x1e is the list LiveData, the view model, the click listener or a full invalidate.
            // The list value read here feeds both the adapter call and the visibility.
            if ((dirtyFlags & 0x1eL) != 0) {


                    if (newBroadcastViewModel != null) {
                        // read newBroadcastViewModel.newBroadcastDetailListItems
                        newBroadcastViewModelNewBroadcastDetailListItems = newBroadcastViewModel.getNewBroadcastDetailListItems();
                    }
                    updateLiveDataRegistration(1, newBroadcastViewModelNewBroadcastDetailListItems);


                    if (newBroadcastViewModelNewBroadcastDetailListItems != null) {
                        // read newBroadcastViewModel.newBroadcastDetailListItems.getValue()
                        newBroadcastViewModelNewBroadcastDetailListItemsGetValue = newBroadcastViewModelNewBroadcastDetailListItems.getValue();
                    }


                    if ((dirtyFlags & 0x16L) != 0) {

                            // read newBroadcastViewModel.newBroadcastDetailListItems.getValue().isEmpty()
                            newBroadcastViewModelNewBroadcastDetailListItemsisEmpty = newBroadcastViewModelNewBroadcastDetailListItemsGetValue != null && newBroadcastViewModelNewBroadcastDetailListItemsGetValue.isEmpty();
                        if((dirtyFlags & 0x16L) != 0) {
                            if(newBroadcastViewModelNewBroadcastDetailListItemsisEmpty) {
                                    // Records which branch the conditional took, as flags 5 and 6
                                    // in the flag mapping.
                                    dirtyFlags |= 0x40L;
                            }
                            else {
                                    dirtyFlags |= 0x20L;
                            }
                        }


                            // read newBroadcastViewModel.newBroadcastDetailListItems.getValue().isEmpty() ? View.GONE : View.VISIBLE
                            newBroadcastViewModelNewBroadcastDetailListItemsisEmptyViewGONEViewVISIBLE = ((newBroadcastViewModelNewBroadcastDetailListItemsisEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    }
            }
        }
        // Visibility is recomputed only for list, view model or full-invalidate changes, never for
        // a listener change alone.
        if ((dirtyFlags & 0x16L) != 0) {

            this.newBroadcastActivityMembersRecyclerview.setVisibility(newBroadcastViewModelNewBroadcastDetailListItemsisEmptyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1eL) != 0) {

            // Receives the list value, which is null when there is no view model or no value yet,
            // together with the listener read at the start of this pass.
            org.velreno.securesms.v2.scenes.broadcast.NewBroadcastAdapterKt.callNewBroadcastRecycler(this.newBroadcastActivityMembersRecyclerview, newBroadcastViewModelNewBroadcastDetailListItemsGetValue, newBroadcastClickListener);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // A null title clears the text. The standard TextViewBindingAdapter skips the update
            // when the text is unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.newBroadcastActivityNameTextInputEdittext, newBroadcastViewModelBroadcastTitleGetValue);
        }
    }
    /* flag mapping
        flag 0 (0x1L): newBroadcastViewModel.broadcastTitle
        flag 1 (0x2L): newBroadcastViewModel.newBroadcastDetailListItems
        flag 2 (0x4L): newBroadcastViewModel
        flag 3 (0x8L): newBroadcastClickListener
        flag 4 (0x10L): null
        flag 5 (0x20L): newBroadcastViewModel.newBroadcastDetailListItems.getValue().isEmpty() ? View.GONE : View.VISIBLE
        flag 6 (0x40L): newBroadcastViewModel.newBroadcastDetailListItems.getValue().isEmpty() ? View.GONE : View.VISIBLE
    flag mapping end*/
}
