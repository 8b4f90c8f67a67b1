/*
 * Binds the call log list layout to two LiveData values of a view model, the item list and an
 * isCursorClosed flag, plus an item click listener. Setters and LiveData callbacks only set bits
 * in mDirtyFlags and request a rebind. executeBindings snapshots and clears those bits, then
 * recomputes only the views whose masks match. The recycler is shown unless the item list is
 * empty, and the RelativeLayout in slot 3 is shown only when the list is empty and isCursorClosed
 * holds true. The TextView in slot 4 gets its inline image only on a full invalidation. LiveData
 * changes arrive only while the binding has a lifecycle owner.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2FragmentCallLogListBindingImpl extends V2FragmentCallLogListBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // labeled_switch and new_call_fab are found by id. Slots 0 to 4 carry binding expressions
        // and are found by tag, with slot 0 being the root layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.labeled_switch, 5);
        sViewsWithIds.put(R.id.new_call_fab, 6);
    }
    /**
     * A tagged view with no public field. Its visibility is the result of the
     * empty-list-and-closed-cursor test.
     */
    @NonNull
    public final android.widget.RelativeLayout mboundView3;
    /**
     * A tagged text view that gets an image added to its text on full rebinds.
     */
    @NonNull
    public final android.widget.TextView mboundView4;

    public V2FragmentCallLogListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots cover indexes 0 through 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public V2FragmentCallLogListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field 0 is isCursorClosed and local field 1 is callLogListItems. The included
        // switch layout is bound only if its view exists; otherwise labeledSwitch stays null.
        super(bindingComponent, root, 2
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (bindings[5] != null) ? org.velreno.securesms.databinding.LabeledSwitchLayoutBinding.bind((android.view.View) bindings[5]) : null
            , (android.widget.LinearLayout) bindings[1]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[6]
            );
        // These tags only serve to locate bound views during mapBindings. Clearing them frees
        // setTag for other code.
        this.callLogListFragmentLayout.setTag(null);
        this.callLogListRecyclerView.setTag(null);
        this.labeledSwitchContainer.setTag(null);
        this.mboundView3 = (android.widget.RelativeLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // Schedules the first bind through bit 0x10. That bit alone also draws the image into
        // mboundView4.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask executeBindings tests (0x1f, 0x17, 0x16, 0x1e and
                // 0x10), so a full invalidation refreshes every view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one left by a LiveData change that has not
            // been bound yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 12 goes to the view model setter and 10 to the click listener setter. Any other id returns
     * false and changes nothing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (12 == variableId) {
            setCallLogListViewModel((org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListViewModel) variable);
        }
        else if (10 == variableId) {
            setCallLogListItemClickListener((org.velreno.securesms.v2.scenes.call_log.presentation.adapter.CallLogListItemClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCallLogListViewModel(@Nullable org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListViewModel CallLogListViewModel) {
        this.mCallLogListViewModel = CallLogListViewModel;
        synchronized(this) {
            // Bit 0x4 matches every mask except the image-only 0x10 test. A new model therefore
            // re-reads the items and, when the list is empty, the cursor flag.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    public void setCallLogListItemClickListener(@Nullable org.velreno.securesms.v2.scenes.call_log.presentation.adapter.CallLogListItemClickListener CallLogListItemClickListener) {
        this.mCallLogListItemClickListener = CallLogListItemClickListener;
        synchronized(this) {
            // Bit 0x8 matches only mask 0x1e, so a new listener refills the recycler without
            // recomputing any visibility.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // These slots match the updateLiveDataRegistration calls in executeBindings: 0 for
        // isCursorClosed, 1 for callLogListItems.
        switch (localFieldId) {
            case 0 :
                return onChangeCallLogListViewModelIsCursorClosed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeCallLogListViewModelCallLogListItems((androidx.lifecycle.LiveData<java.util.List<java.lang.Object>>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeCallLogListViewModelIsCursorClosed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> CallLogListViewModelIsCursorClosed, int fieldId) {
        // Bit 0x1 reaches only masks 0x1f and 0x17. The slot-3 visibility is recomputed, but the
        // recycler is neither re-shown nor refilled.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeCallLogListViewModelCallLogListItems(androidx.lifecycle.LiveData<java.util.List<java.lang.Object>> CallLogListViewModelCallLogListItems, int fieldId) {
        // Bit 0x2 matches every mask except 0x10, so new items refresh the recycler contents, its
        // visibility and the slot-3 visibility.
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
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing the flags under the lock means a change arriving mid-bind sets
            // fresh bits for another pass.
            mDirtyFlags = 0;
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxCallLogListViewModelIsCursorClosedGetValue = false;
        androidx.lifecycle.LiveData<java.util.List<java.lang.Object>> callLogListViewModelCallLogListItems = null;
        java.util.List<java.lang.Object> callLogListViewModelCallLogListItemsGetValue = null;
        boolean callLogListViewModelIsCursorClosedGetValueNotNull = false;
        boolean callLogListViewModelCallLogListItemsGetValueIsEmptyAndIsCursorClosedGetValueNotNull = false;
        boolean callLogListViewModelIsCursorClosedGetValueCallLogListViewModelCallLogListItemsGetValueIsEmptyCallLogListViewModelIsCursorClosedGetValueViewGONECallLogListViewModelIsCursorClosedGetValueViewVISIBLE = false;
        org.velreno.securesms.v2.scenes.call_log.presentation.adapter.CallLogListItemClickListener callLogListItemClickListener = mCallLogListItemClickListener;
        int callLogListViewModelIsCursorClosedGetValueViewGONECallLogListViewModelIsCursorClosedGetValueViewVISIBLE = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> callLogListViewModelIsCursorClosed = null;
        int callLogListViewModelCallLogListItemsGetValueIsEmptyViewGONEViewVISIBLE = 0;
        java.lang.Boolean callLogListViewModelIsCursorClosedGetValue = null;
        org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListViewModel callLogListViewModel = mCallLogListViewModel;
        boolean callLogListViewModelCallLogListItemsGetValueIsEmpty = false;

        if ((dirtyFlags & 0x1fL) != 0) {



                if (callLogListViewModel != null) {
                    // read CallLogListViewModel.callLogListItems
                    callLogListViewModelCallLogListItems = callLogListViewModel.getCallLogListItems();
                }
                // Registers local field 1 on the current items LiveData on every pass; passing
                // null drops any earlier observer.
                updateLiveDataRegistration(1, callLogListViewModelCallLogListItems);


                if (callLogListViewModelCallLogListItems != null) {
                    // read CallLogListViewModel.callLogListItems.getValue()
                    callLogListViewModelCallLogListItemsGetValue = callLogListViewModelCallLogListItems.getValue();
                }

            if ((dirtyFlags & 0x17L) != 0) {

                // A null list leaves isEmpty false. A missing list therefore keeps the recycler
                // VISIBLE and the slot-3 layout GONE.
                if (callLogListViewModelCallLogListItemsGetValue != null) {
                    // read CallLogListViewModel.callLogListItems.getValue().isEmpty()
                    callLogListViewModelCallLogListItemsGetValueIsEmpty = callLogListViewModelCallLogListItemsGetValue.isEmpty();
                }
                if((dirtyFlags & 0x17L) != 0) {
                    if(callLogListViewModelCallLogListItemsGetValueIsEmpty) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if((dirtyFlags & 0x16L) != 0) {
                    if(callLogListViewModelCallLogListItemsGetValueIsEmpty) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }

                    // read CallLogListViewModel.callLogListItems.getValue().isEmpty() ? View.GONE : View.VISIBLE
                    callLogListViewModelCallLogListItemsGetValueIsEmptyViewGONEViewVISIBLE = ((callLogListViewModelCallLogListItemsGetValueIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }

        // 0x40 was set just above only for an empty list. Only then is isCursorClosed read and
        // registered as local field 0.
        if ((dirtyFlags & 0x40L) != 0) {


                if (callLogListViewModel != null) {
                    // read CallLogListViewModel.isCursorClosed
                    callLogListViewModelIsCursorClosed = callLogListViewModel.isCursorClosed();
                }
                updateLiveDataRegistration(0, callLogListViewModelIsCursorClosed);


                if (callLogListViewModelIsCursorClosed != null) {
                    // read CallLogListViewModel.isCursorClosed.getValue()
                    callLogListViewModelIsCursorClosedGetValue = callLogListViewModelIsCursorClosed.getValue();
                }


                // read CallLogListViewModel.isCursorClosed.getValue() != null
                callLogListViewModelIsCursorClosedGetValueNotNull = callLogListViewModelIsCursorClosedGetValue != null;
        }
        // Example: items [] with isCursorClosed holding null gives false here, so the slot-3
        // layout stays GONE.
        if ((dirtyFlags & 0x17L) != 0) {

                // read CallLogListViewModel.callLogListItems.getValue().isEmpty() ? CallLogListViewModel.isCursorClosed.getValue() != null : false
                callLogListViewModelCallLogListItemsGetValueIsEmptyAndIsCursorClosedGetValueNotNull = ((callLogListViewModelCallLogListItemsGetValueIsEmpty) ? (callLogListViewModelIsCursorClosedGetValueNotNull) : (false));
            if((dirtyFlags & 0x17L) != 0) {
                if(callLogListViewModelCallLogListItemsGetValueIsEmptyAndIsCursorClosedGetValueNotNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }

        // Reached only when the list is empty and isCursorClosed holds a value. safeUnbox turns
        // that Boolean into a primitive, giving false for null.
        if ((dirtyFlags & 0x100L) != 0) {


                if (callLogListViewModel != null) {
                    // read CallLogListViewModel.isCursorClosed
                    callLogListViewModelIsCursorClosed = callLogListViewModel.isCursorClosed();
                }
                updateLiveDataRegistration(0, callLogListViewModelIsCursorClosed);


                if (callLogListViewModelIsCursorClosed != null) {
                    // read CallLogListViewModel.isCursorClosed.getValue()
                    callLogListViewModelIsCursorClosedGetValue = callLogListViewModelIsCursorClosed.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(CallLogListViewModel.isCursorClosed.getValue())
                androidxDatabindingViewDataBindingSafeUnboxCallLogListViewModelIsCursorClosedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(callLogListViewModelIsCursorClosedGetValue);
        }
        // Example: items [] with isCursorClosed true gives VISIBLE. Items [] with false, or any
        // non-empty list, gives GONE.
        if ((dirtyFlags & 0x17L) != 0) {

                // read (CallLogListViewModel.callLogListItems.getValue().isEmpty() ? CallLogListViewModel.isCursorClosed.getValue() != null : false) ? safeUnbox(CallLogListViewModel.isCursorClosed.getValue()) : false
                callLogListViewModelIsCursorClosedGetValueCallLogListViewModelCallLogListItemsGetValueIsEmptyCallLogListViewModelIsCursorClosedGetValueViewGONECallLogListViewModelIsCursorClosedGetValueViewVISIBLE = ((callLogListViewModelCallLogListItemsGetValueIsEmptyAndIsCursorClosedGetValueNotNull) ? (androidxDatabindingViewDataBindingSafeUnboxCallLogListViewModelIsCursorClosedGetValue) : (false));
            if((dirtyFlags & 0x17L) != 0) {
                if(callLogListViewModelIsCursorClosedGetValueCallLogListViewModelCallLogListItemsGetValueIsEmptyCallLogListViewModelIsCursorClosedGetValueViewGONECallLogListViewModelIsCursorClosedGetValueViewVISIBLE) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                // read (...) ? View.VISIBLE : View.GONE
                callLogListViewModelIsCursorClosedGetValueViewGONECallLogListViewModelIsCursorClosedGetValueViewVISIBLE = ((callLogListViewModelIsCursorClosedGetValueCallLogListViewModelCallLogListItemsGetValueIsEmptyCallLogListViewModelIsCursorClosedGetValueViewGONECallLogListViewModelIsCursorClosedGetValueViewVISIBLE) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Mask 0x16 leaves out 0x1, because the recycler's visibility depends only on the items.
        if ((dirtyFlags & 0x16L) != 0) {

            this.callLogListRecyclerView.setVisibility(callLogListViewModelCallLogListItemsGetValueIsEmptyViewGONEViewVISIBLE);
        }
        // Mask 0x1e leaves out 0x1. The helper gets the current items, possibly null, together
        // with the listener, and does not rerun on cursor changes.
        if ((dirtyFlags & 0x1eL) != 0) {

            org.velreno.securesms.v2.scenes.call_log.presentation.adapter.CallLogListAdapterKt.callLogListRecycler(this.callLogListRecyclerView, callLogListViewModelCallLogListItemsGetValue, callLogListItemClickListener);
        }
        // Every source except the listener can change this result, hence mask 0x17.
        if ((dirtyFlags & 0x17L) != 0) {

            this.mboundView3.setVisibility(callLogListViewModelIsCursorClosedGetValueViewGONECallLogListViewModelIsCursorClosedGetValueViewVISIBLE);
        }
        // Only 0x10, set by invalidateAll, reaches here. The drawable is added on the first bind
        // and on later full invalidations, not on data changes.
        if ((dirtyFlags & 0x10L) != 0) {

            org.velreno.securesms.v2.extensions.TextViewKt.addImageToText(this.mboundView4, androidx.appcompat.content.res.AppCompatResources.getDrawable(this.mboundView4.getContext(), R.drawable.ic_call_spanabble));
        }
    }
    /**
     * The all-ones initial value is replaced by 0x10 when the constructor calls invalidateAll.
     * Bits above 0x10 are never stored in this field, only in the local copy inside
     * executeBindings.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): CallLogListViewModel.isCursorClosed
        flag 1 (0x2L): CallLogListViewModel.callLogListItems
        flag 2 (0x4L): CallLogListViewModel
        flag 3 (0x8L): callLogListItemClickListener
        flag 4 (0x10L): null
        flag 5 (0x20L): CallLogListViewModel.callLogListItems.getValue().isEmpty() ? CallLogListViewModel.isCursorClosed.getValue() != null : false
        flag 6 (0x40L): CallLogListViewModel.callLogListItems.getValue().isEmpty() ? CallLogListViewModel.isCursorClosed.getValue() != null : false
        flag 7 (0x80L): (...) ? safeUnbox(CallLogListViewModel.isCursorClosed.getValue()) : false
        flag 8 (0x100L): (...) ? safeUnbox(CallLogListViewModel.isCursorClosed.getValue()) : false
        flag 9 (0x200L): (...) ? View.VISIBLE : View.GONE
        flag 10 (0x400L): (...) ? View.VISIBLE : View.GONE
        flag 11 (0x800L): CallLogListViewModel.callLogListItems.getValue().isEmpty() ? View.GONE : View.VISIBLE
        flag 12 (0x1000L): CallLogListViewModel.callLogListItems.getValue().isEmpty() ? View.GONE : View.VISIBLE
    flag mapping end*/
}
