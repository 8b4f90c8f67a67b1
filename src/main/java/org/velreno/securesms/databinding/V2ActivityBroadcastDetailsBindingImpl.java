/*
 * Binds the broadcast details screen's views to a BroadcastDetailsViewModel through the data
 * binding library. The constructor gathers the layout's views into a ten-slot array, passes them
 * to the base class, and marks everything dirty so that a first pass runs. Dirty bits in
 * mDirtyFlags record what changed: setting the view model, or a change from either observed
 * LiveData (the member-count text or the detail list), ORs in a bit and requests a rebind.
 * executeBindings then takes and clears those bits, re-registers the LiveData observers, and uses
 * bit masks so that it refreshes only the views whose inputs changed. Those views are the count
 * text, or the list's visibility, its adapter contents and the title read from the first item.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * The view fields this class fills are declared in the superclass. mboundView0 and mboundView1 are
 * held here only so that their tags can be reset in the constructor.
 */
public class V2ActivityBroadcastDetailsBindingImpl extends V2ActivityBroadcastDetailsBinding  {

    /**
     * No included layouts are registered with mapBindings. The two divider includes are found by
     * ID through sViewsWithIds and are bound by hand in the constructor.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view IDs to slots in the bindings array for views found by ID. The constructor reads
     * slots 0 to 4 as tagged views, so together the two sources cover the ten slots passed to
     * mapBindings.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 5 and 6 hold the root views of included divider layouts, which the constructor
        // wraps with PreferenceDividerBinding.bind.
        sViewsWithIds.put(R.id.broadcast_details_activity_top_divider_include, 5);
        sViewsWithIds.put(R.id.broadcast_details_activity_bottom_recyclerview_divider_include, 6);
        // Slots 7 to 9 are plain views that the base class exposes but that no binding expression
        // here writes to.
        sViewsWithIds.put(R.id.broadcast_details_activity_top_image_image_view, 7);
        sViewsWithIds.put(R.id.broadcast_details_activity_edit_recipients_container_linear_layout, 8);
        sViewsWithIds.put(R.id.broadcast_details_activity_delete_broadcast_container_linear_layout, 9);
    }
    // views
    @NonNull
    public final androidx.core.widget.NestedScrollView mboundView0;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    /**
     * mapBindings fills one slot per view it finds under root and leaves a slot null when that
     * view is absent.
     */
    public V2ActivityBroadcastDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public V2ActivityBroadcastDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of local observable fields, matching LiveData slots 0 and 1 used by
        // updateLiveDataRegistration and onFieldChange. Each divider is bound only when its slot
        // is non-null, so a missing include yields a null binding field instead of a crash.
        super(bindingComponent, root, 2
            , (bindings[6] != null) ? org.velreno.securesms.databinding.PreferenceDividerBinding.bind((android.view.View) bindings[6]) : null
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (bindings[5] != null) ? org.velreno.securesms.databinding.PreferenceDividerBinding.bind((android.view.View) bindings[5]) : null
            , (android.widget.ImageView) bindings[7]
            );
        // Resets the tag on each view that was found by tag, now that a field holds the reference.
        this.broadcastDetailsActivityMembersRecyclerview.setTag(null);
        this.broadcastDetailsActivityRecipientCountTextview.setTag(null);
        this.broadcastDetailsActivityTitleTextview.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Records this binding on the root view so that the library can find the binding again
        // from that view.
        setRootTag(root);
        // Replaces the all-ones initial mDirtyFlags with 0x8 and schedules the first pass. Even
        // with no model set, that pass applies the null-model state: empty texts and a visible
        // RecyclerView.
        invalidateAll();
    }

    /**
     * Bit 0x8 lies inside every mask that executeBindings tests (0xd, 0xe and 0xf), so this bit
     * alone forces every view to refresh. Assigning instead of ORing loses nothing, because no
     * other bit can widen that.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit remains. executeBindings clears all the bits at once, so this turns
     * false only after a pass has taken them.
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
     * Variable ID 6 is the only one handled here. Any other ID returns false, which tells the
     * caller that the variable does not belong to this layout.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (6 == variableId) {
            setBroadcastDetailsViewModel((org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is assigned before the dirty bit is set and the rebind is requested, so the pass
     * reads the new model. Bit 0x4 lies in both 0xd and 0xe, so a new model refreshes the count
     * and the list together, and null clears both.
     */
    public void setBroadcastDetailsViewModel(@Nullable org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailsViewModel BroadcastDetailsViewModel) {
        this.mBroadcastDetailsViewModel = BroadcastDetailsViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Notifies property-change listeners of variable 6. This is separate from the rebind
        // scheduled on the next line.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot that executeBindings passed to updateLiveDataRegistration.
     * Returning true makes the base class schedule a rebind, and an unknown slot returns false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBroadcastDetailsViewModelBroadcastMemberCount((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeBroadcastDetailsViewModelBroadcastDetailListItems((androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel>>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the LiveData's value changed. Bit 0x1 is in mask 0xd but not in 0xe, so the
     * next pass updates only the member-count text.
     */
    public final boolean onChangeBroadcastDetailsViewModelBroadcastMemberCount(androidx.lifecycle.LiveData<java.lang.String> BroadcastDetailsViewModelBroadcastMemberCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 is in mask 0xe only, so a new list refreshes the list's visibility, the adapter and
     * the title, and leaves the count text alone.
     */
    public final boolean onChangeBroadcastDetailsViewModelBroadcastDetailListItems(androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel>> BroadcastDetailsViewModelBroadcastDetailListItems, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Example: if only the member-count LiveData fired, dirtyFlags is 0x1. Then 0x1 & 0xd is
     * nonzero, so the count is read and set, while 0x1 & 0xe is zero, so the list views keep their
     * state.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared together under the lock. A change that arrives during
        // this pass therefore sets fresh bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String broadcastDetailsViewModelBroadcastMemberCountGetValue = null;
        int broadcastDetailsViewModelBroadcastDetailListItemsIsEmptyInt0IntVisible = 0;
        java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel> broadcastDetailsViewModelBroadcastDetailListItemsValue = null;
        boolean broadcastDetailsViewModelBroadcastDetailListItemsIsEmpty = false;
        // The model is read once into a local, so the whole pass uses the same reference.
        org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailsViewModel broadcastDetailsViewModel = mBroadcastDetailsViewModel;
        org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel broadcastDetailsViewModelBroadcastDetailListItemsGet0 = null;
        java.lang.String broadcastDetailsViewModelBroadcastDetailListItemsGet0GetTitle = null;
        androidx.lifecycle.LiveData<java.lang.String> broadcastDetailsViewModelBroadcastMemberCount = null;
        androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel>> broadcastDetailsViewModelBroadcastDetailListItems = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // Runs for a changed count LiveData (0x1), a new model (0x4) or a full refresh (0x8).
            if ((dirtyFlags & 0xdL) != 0) {
                    // read broadcastDetailsViewModel.broadcastMemberCount
                    broadcastDetailsViewModelBroadcastMemberCount = broadcastDetailsViewModel != null ? broadcastDetailsViewModel.getBroadcastMemberCount() : null;
                    // Moves slot 0's observer to whatever LiveData the current model returns. With
                    // a null model, null is registered, so the old model's LiveData no longer
                    // triggers this binding.
                    updateLiveDataRegistration(0, broadcastDetailsViewModelBroadcastMemberCount);
                    // read broadcastDetailsViewModel.broadcastMemberCount.getValue()
                    broadcastDetailsViewModelBroadcastMemberCountGetValue = broadcastDetailsViewModelBroadcastMemberCount != null ? broadcastDetailsViewModelBroadcastMemberCount.getValue() : null;
            }
            // Runs for a changed list LiveData (0x2), a new model (0x4) or a full refresh (0x8).
            if ((dirtyFlags & 0xeL) != 0) {


                    // read broadcastDetailsViewModel.broadcastDetailListItems
                    broadcastDetailsViewModelBroadcastDetailListItems = broadcastDetailsViewModel != null ? broadcastDetailsViewModel.getBroadcastDetailListItems() : null;
                    // Moves slot 1's observer to the current model's list LiveData, or to null
                    // when there is no model.
                    updateLiveDataRegistration(1, broadcastDetailsViewModelBroadcastDetailListItems);
                    // read broadcastDetailsViewModel.broadcastDetailListItems.getValue()
                    broadcastDetailsViewModelBroadcastDetailListItemsValue = broadcastDetailsViewModelBroadcastDetailListItems != null ? broadcastDetailsViewModelBroadcastDetailListItems.getValue() : null;


                    if((dirtyFlags & 0xeL) != 0) {
                        // A null list skips isEmpty and leaves the flag false. A missing list is
                        // therefore treated as non-empty: the RecyclerView stays visible and the
                        // title stays null.
                        if(broadcastDetailsViewModelBroadcastDetailListItemsValue != null) {
                            // read broadcastDetailsViewModel.broadcastDetailListItems.getValue().isEmpty()
                            broadcastDetailsViewModelBroadcastDetailListItemsIsEmpty = broadcastDetailsViewModelBroadcastDetailListItemsValue.isEmpty();
                        }
                        // Records in the local copy of the flags which branch of the visibility
                        // choice applies: 0x20 for an empty list and 0x10 for a non-empty one, as
                        // the flag mapping lists.
                        if((dirtyFlags & 0xeL) != 0) {
                            if(broadcastDetailsViewModelBroadcastDetailListItemsIsEmpty) {
                                    dirtyFlags |= 0x20L;
                            }
                            else {
                                    dirtyFlags |= 0x10L;
                            }
                        }
                        // read broadcastDetailsViewModel.broadcastDetailListItems.getValue().isEmpty() ? View.GONE : View.VISIBLE
                        broadcastDetailsViewModelBroadcastDetailListItemsIsEmptyInt0IntVisible = ((broadcastDetailsViewModelBroadcastDetailListItemsIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));


                        if((dirtyFlags & 0xeL) != 0) {
                            // an empty list has no first item, so the title stays null
                            if(broadcastDetailsViewModelBroadcastDetailListItemsValue != null && !broadcastDetailsViewModelBroadcastDetailListItemsIsEmpty) {
                                // read broadcastDetailsViewModel.broadcastDetailListItems.getValue().get(0)
                                broadcastDetailsViewModelBroadcastDetailListItemsGet0 = broadcastDetailsViewModelBroadcastDetailListItemsValue.get(0);
                            }


                            // A first element that is itself null also leaves the title null,
                            // which clears the title text.
                            if (broadcastDetailsViewModelBroadcastDetailListItemsGet0 != null) {
                                // read broadcastDetailsViewModel.broadcastDetailListItems.getValue().get(0).getTitle()
                                broadcastDetailsViewModelBroadcastDetailListItemsGet0GetTitle = broadcastDetailsViewModelBroadcastDetailListItemsGet0.getTitle();
                            }
                        }
                    }
            }
        }
        // The three list-driven views are updated together under mask 0xe. Example: a two-item
        // list gives VISIBLE, passes the list to the adapter helper and sets the first item's
        // title, while an empty list gives GONE and a null title.
        if ((dirtyFlags & 0xeL) != 0) {

                this.broadcastDetailsActivityMembersRecyclerview.setVisibility(broadcastDetailsViewModelBroadcastDetailListItemsIsEmptyInt0IntVisible);
                // The list, possibly null or empty, goes to
                // BroadcastDetailsAdapterKt.callBroadcastDetailRecycler on every list-driven pass.
                org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailsAdapterKt.callBroadcastDetailRecycler(this.broadcastDetailsActivityMembersRecyclerview, broadcastDetailsViewModelBroadcastDetailListItemsValue);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.broadcastDetailsActivityTitleTextview, broadcastDetailsViewModelBroadcastDetailListItemsGet0GetTitle);
        }
        if ((dirtyFlags & 0xdL) != 0) {

                // Shows the LiveData's current string. A null model or an unset value sets null
                // text.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.broadcastDetailsActivityRecipientCountTextview, broadcastDetailsViewModelBroadcastMemberCountGetValue);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): broadcastDetailsViewModel.broadcastMemberCount
        flag 1 (0x2L): broadcastDetailsViewModel.broadcastDetailListItems
        flag 2 (0x4L): broadcastDetailsViewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): broadcastDetailsViewModel.broadcastDetailListItems.isEmpty() ? View.GONE : View.VISIBLE (not empty)
        flag 5 (0x20L): broadcastDetailsViewModel.broadcastDetailListItems.isEmpty() ? View.GONE : View.VISIBLE (empty)
    flag mapping end*/
}
