/*
 * Binds a group selection screen to its view model. It observes two LiveData fields, the item list
 * and the has-a-selection flag, and pushes their values into an empty-state container, an
 * add-groups button and a recycler. Setters and LiveData callbacks only OR bits into mDirtyFlags
 * under the object lock and ask for a rebind. executeBindings later takes and clears those bits,
 * re-reads the view model, re-registers the observers and updates only the views whose inputs
 * changed. Bit 0x1 is the list LiveData, 0x2 the selection LiveData, 0x4 the click listener, 0x8
 * the view model and 0x20 a full rebind, and each mask in executeBindings is a union of these.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.BR;
import org.msb.vatan.R;

public class V2FragmentGroupSelectionListBindingImpl extends V2FragmentGroupSelectionListBinding {

    /**
     * No included layouts, so mapBindings receives null here.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the toolbar's id to slot 4 of the bindings array, which the constructor hands to the
     * base class as the toolbar; the toolbar has no bound expression.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.v2_group_selection_toolbar, 4);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Container shown only when the item list is empty; it comes from slot 3.
     */
    @NonNull
    public final android.widget.LinearLayout mboundView3;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with the
     * full-rebind bit 0x20.
     */
    public long mDirtyFlags = -1L;

    public V2FragmentGroupSelectionListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the root layout, 1 the recycler, 2 the add-groups button, 3 the
        // empty-state container and 4 the toolbar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public V2FragmentGroupSelectionListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields, matching ids 0 and 1 used by onFieldChange
        // and updateLiveDataRegistration.
        super(bindingComponent, root, 2
            , (com.dd.CircularProgressButton) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.v2GroupSelectionAddGroupsButton.setTag(null);
        this.v2GroupSelectionRecyclerView.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Schedules the first full bind; without it the views keep their layout defaults until
        // some variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing because 0x20 is part of every mask in executeBindings,
                // so it already stands for all other bits.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one a setter added since the last pass, means a bind is still
            // owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable by its BR id to the typed setter. An unknown id returns false and changes
     * nothing, and a value of the wrong type fails at the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.groupSelectionClickListener == variableId) {
            setGroupSelectionClickListener((org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionClickListener) variable);
        }
        else if (BR.groupSelectionListViewModel == variableId) {
            setGroupSelectionListViewModel((org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListViewModel) variable);
        }
        else if (BR.groupSelectionListModel == variableId) {
            setGroupSelectionListModel((org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setGroupSelectionClickListener(@Nullable org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionClickListener GroupSelectionClickListener) {
        this.mGroupSelectionClickListener = GroupSelectionClickListener;
        synchronized(this) {
            // Bit 0x4 only feeds the recycler update (mask 0x2d), so a new listener recomputes
            // neither visibility nor alpha.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    public void setGroupSelectionListViewModel(@Nullable org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListViewModel GroupSelectionListViewModel) {
        this.mGroupSelectionListViewModel = GroupSelectionListViewModel;
        synchronized(this) {
            // Bit 0x8 is in every mask, so a new view model re-reads both LiveData fields and
            // refreshes all bound views.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    public void setGroupSelectionListModel(@Nullable org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListModel GroupSelectionListModel) {
        this.mGroupSelectionListModel = GroupSelectionListModel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is the item list and 1
        // the selection flag. Other ids return false, so no rebind is asked for.
        switch (localFieldId) {
            case 0 :
                return onChangeGroupSelectionListViewModelGroupSelectionListItems((androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListModel>>) object, fieldId);
            case 1 :
                return onChangeGroupSelectionListViewModelIsThereSelectedItem((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeGroupSelectionListViewModelGroupSelectionListItems(androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListModel>> GroupSelectionListViewModelGroupSelectionListItems, int fieldId) {
        // Only a whole-value change (BR._all) marks the list dirty; a true result tells the base
        // binding to schedule executeBindings.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeGroupSelectionListViewModelIsThereSelectedItem(androidx.lifecycle.MutableLiveData<java.lang.Boolean> GroupSelectionListViewModelIsThereSelectedItem, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x2 drives only the alpha and clickable updates under mask 0x2a.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a change arriving while views are being
        // updated sets fresh bits and is bound on the next pass rather than lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionClickListener groupSelectionClickListener = mGroupSelectionClickListener;
        int groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTYViewVISIBLEViewGONE = 0;
        java.util.List<org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListModel> groupSelectionListViewModelGroupSelectionListItemsValue = null;
        org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListViewModel groupSelectionListViewModel = mGroupSelectionListViewModel;
        boolean groupSelectionListViewModelIsThereSelectedItemViewUILiveDataViewModelLiveDataBooleanValueBooleanTrue = false;
        java.lang.Boolean groupSelectionListViewModelIsThereSelectedItemViewUILiveDataViewModelLiveDataBooleanValue = null;
        int groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTYViewGONEViewVISIBLE = 0;
        boolean groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTY = false;
        androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListModel>> groupSelectionListViewModelGroupSelectionListItems = null;
        float v2GroupSelectionAddGroupsButtonAndroidBooleanViewViewUILiveDataViewModelLiveDataBooleanValueBooleanTrue0f1f = 0f;
        androidx.lifecycle.LiveData<java.lang.Boolean> groupSelectionListViewModelIsThereSelectedItem = null;

        // 0x2f is 0x20|0x8|0x4|0x2|0x1, so a change to any tracked input enters this block.
        if ((dirtyFlags & 0x2fL) != 0) {



                // 0x2d is the full-rebind, view model, listener and list bits; the list is read
                // whenever the recycler must be refreshed.
                if ((dirtyFlags & 0x2dL) != 0) {
                        // With no view model the LiveData stays null, and registering null at slot
                        // 0 drops any observer left on an earlier view model's list.
                        if (groupSelectionListViewModel != null) {
                            // read groupSelectionListViewModel.groupSelectionListItems
                            groupSelectionListViewModelGroupSelectionListItems = groupSelectionListViewModel.getGroupSelectionListItems();
                        }
                        // Registration comes before the value is read, so later changes to this
                        // LiveData come back through onFieldChange with id 0.
                        updateLiveDataRegistration(0, groupSelectionListViewModelGroupSelectionListItems);


                        if ((dirtyFlags & 0x2dL) != 0) {
                            if (groupSelectionListViewModelGroupSelectionListItems != null) {
                                // read groupSelectionListViewModel.groupSelectionListItems.getValue()
                                groupSelectionListViewModelGroupSelectionListItemsValue = groupSelectionListViewModelGroupSelectionListItems.getValue();
                            }
                        }
                }
                // 0x29 leaves out the listener bit because visibility depends only on the list. A
                // null list counts as not empty, which hides the empty container and shows the
                // list. An empty list gives VISIBLE for mboundView3 and GONE for the button and
                // recycler.
                if ((dirtyFlags & 0x29L) != 0) {



                        // read groupSelectionListViewModel.groupSelectionListItems.getValue().isEmpty()
                        groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTY = (groupSelectionListViewModelGroupSelectionListItemsValue) != null ? groupSelectionListViewModelGroupSelectionListItemsValue.isEmpty() : false;
                    if((dirtyFlags & 0x29L) != 0) {
                        if(groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTY) {
                                dirtyFlags |= 0x280L;
                        }
                        else {
                                dirtyFlags |= 0x140L;
                        }
                    }


                        // read groupSelectionListViewModel.groupSelectionListItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
                        groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTYViewVISIBLEViewGONE = ((groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTY) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                        // read groupSelectionListViewModel.groupSelectionListItems.getValue().isEmpty() ? View.GONE : View.VISIBLE
                        groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTYViewGONEViewVISIBLE = ((groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTY) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
        }
        // 0x2a is the full-rebind, view model and selection bits.
        if ((dirtyFlags & 0x2aL) != 0) {



                if (groupSelectionListViewModel != null) {
                    // read groupSelectionListViewModel.isThereSelectedItem
                    groupSelectionListViewModelIsThereSelectedItem = groupSelectionListViewModel.isThereSelectedItem();
                }
                // Slot 1 observes the selection LiveData; passing null unregisters it, as for slot
                // 0.
                updateLiveDataRegistration(1, groupSelectionListViewModelIsThereSelectedItem);


                if (groupSelectionListViewModelIsThereSelectedItem != null) {
                    // read groupSelectionListViewModel.isThereSelectedItem.getValue()
                    groupSelectionListViewModelIsThereSelectedItemViewUILiveDataViewModelLiveDataBooleanValue = groupSelectionListViewModelIsThereSelectedItem.getValue();
                }


                // read safeUnbox(groupSelectionListViewModel.isThereSelectedItem.getValue())
                groupSelectionListViewModelIsThereSelectedItemViewUILiveDataViewModelLiveDataBooleanValueBooleanTrue = androidx.databinding.ViewDataBinding.safeUnbox(groupSelectionListViewModelIsThereSelectedItemViewUILiveDataViewModelLiveDataBooleanValue);
            if((dirtyFlags & 0x2aL) != 0) {
                if(groupSelectionListViewModelIsThereSelectedItemViewUILiveDataViewModelLiveDataBooleanValueBooleanTrue) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }

            // safeUnbox turns a missing or null value into false. With no selection the button is
            // drawn at 0.4 alpha and is not clickable, while true gives 1.0 and clickable.
            v2GroupSelectionAddGroupsButtonAndroidBooleanViewViewUILiveDataViewModelLiveDataBooleanValueBooleanTrue0f1f = groupSelectionListViewModelIsThereSelectedItemViewUILiveDataViewModelLiveDataBooleanValueBooleanTrue ? 1.0f : 0.4f;
        }

        // The empty-state container always gets the opposite visibility of the button and recycler
        // pair.
        if ((dirtyFlags & 0x29L) != 0) {
            this.mboundView3.setVisibility(groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTYViewVISIBLEViewGONE);
            this.v2GroupSelectionAddGroupsButton.setVisibility(groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTYViewGONEViewVISIBLE);
            this.v2GroupSelectionRecyclerView.setVisibility(groupSelectionListViewModelGroupSelectionListItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTYViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            // View.setAlpha exists from API 11 on; older builds skip the dimming and keep only the
            // clickable change.
            if (getBuildSdkInt() >= 11) {
                this.v2GroupSelectionAddGroupsButton.setAlpha(v2GroupSelectionAddGroupsButtonAndroidBooleanViewViewUILiveDataViewModelLiveDataBooleanValueBooleanTrue0f1f);
            }
            this.v2GroupSelectionAddGroupsButton.setClickable(groupSelectionListViewModelIsThereSelectedItemViewUILiveDataViewModelLiveDataBooleanValueBooleanTrue);
        }
        if ((dirtyFlags & 0x2dL) != 0) {
            // The list value and listener go to the recycler helper together, so changing either
            // re-submits both; a null list is passed as is.
            org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListAdapterKt.callGroupSelectionRecycler(this.v2GroupSelectionRecyclerView, groupSelectionListViewModelGroupSelectionListItemsValue, groupSelectionClickListener);
        }
    }
}
