/*
 * Keeps the received-reactions pager in step with the view model's list LiveData. Setting the view
 * model, or a change in that LiveData, sets a bit in mDirtyFlags under the lock and schedules a
 * rebind. executeBindings then snapshots and clears the bits, re-registers the observer on slot 0,
 * reads the list and hands it to the pager binding. A separate pager adjustment runs only after a
 * full invalidate.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2BottomSheetFragmentReceivedReactionsLayoutBindingImpl extends V2BottomSheetFragmentReceivedReactionsLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The tab layout has an id but no expressions, so it goes into slot 2; the pager in slot 1
        // is located through the binding tag the constructor clears.
        sViewsWithIds.put(R.id.bottom_sheet_fragment_received_reactions_tab_layout, 2);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    public V2BottomSheetFragmentReceivedReactionsLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public V2BottomSheetFragmentReceivedReactionsLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 reserves a single observer slot, slot 0, for the reactions list LiveData.
        super(bindingComponent, root, 1
            , (com.google.android.material.tabs.TabLayout) bindings[2]
            , (androidx.viewpager2.widget.ViewPager2) bindings[1]
            );
        this.bottomSheetFragmentReceivedReactionsViewPager.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is inside both masks tested in executeBindings, 0x7 and 0x4, so a full
                // invalidate runs every binding.
                mDirtyFlags = 0x4L;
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
        // Any other id returns false, signalling that the variable is not part of this layout.
        if (54 == variableId) {
            setReceivedReactionViewModel((org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setReceivedReactionViewModel(@Nullable org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionViewModel ReceivedReactionViewModel) {
        this.mReceivedReactionViewModel = ReceivedReactionViewModel;
        synchronized(this) {
            // 0x2 matches 0x7 but not 0x4, so a new view model re-reads the list and rebinds the
            // pager without repeating swapSensitivity.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeReceivedReactionViewModelReceivedReactionsListItems((androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel>>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeReceivedReactionViewModelReceivedReactionsListItems(androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel>> ReceivedReactionViewModelReceivedReactionsListItems, int fieldId) {
        // Only fieldId 0, a replaced LiveData value, counts; returning true makes the base class
        // request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copy-and-clear under the lock, so changes made while binding set new bits for a
            // later pass instead of being lost.
            mDirtyFlags = 0;
        }
        org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionViewModel receivedReactionViewModel = mReceivedReactionViewModel;
        androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel>> receivedReactionViewModelReceivedReactionsListItems = null;
        java.util.List<org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel> receivedReactionViewModelReceivedReactionsListItemsGetValue = null;

        if ((dirtyFlags & 0x7L) != 0) {



                    if (receivedReactionViewModel != null) {
                        // read receivedReactionViewModel.receivedReactionsListItems
                        receivedReactionViewModelReceivedReactionsListItems = receivedReactionViewModel.getReceivedReactionsListItems();
                    }
                    // Passing a null LiveData when the view model is null drops any observer left
                    // from an earlier view model.
                    updateLiveDataRegistration(0, receivedReactionViewModelReceivedReactionsListItems);


                    // Without a view model or a posted value, the list stays null, and null is
                    // what the pager binding receives.
                    if (receivedReactionViewModelReceivedReactionsListItems != null) {
                        // read receivedReactionViewModel.receivedReactionsListItems.getValue()
                        receivedReactionViewModelReceivedReactionsListItemsGetValue = receivedReactionViewModelReceivedReactionsListItems.getValue();
                    }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Guarded by 0x4, which only invalidateAll sets, so it is not repeated on list or
            // view-model changes.
            org.velreno.securesms.v2.extensions.ViewPager2Kt.swapSensitivity(this.bottomSheetFragmentReceivedReactionsViewPager, 1);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: a list update sets 0x1. Since 0x1 & 0x7 = 0x1, the pager gets the new list;
            // since 0x1 & 0x4 = 0, the swapSensitivity call above is skipped.
            org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionViewPagerAdapterKt.receivedReactionViewPager(this.bottomSheetFragmentReceivedReactionsViewPager, receivedReactionViewModelReceivedReactionsListItemsGetValue);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): receivedReactionViewModel.receivedReactionsListItems
        flag 1 (0x2L): receivedReactionViewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
