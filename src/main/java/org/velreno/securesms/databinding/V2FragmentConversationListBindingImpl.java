/*
 * Pushes view-model state into the conversation list screen: it sets the visibility of seven views
 * and feeds the item list and click listener to the RecyclerView. A 64-bit dirty mask records what
 * needs rebinding. Bits 0x1 to 0x40 come from the seven observed view-model fields via
 * onFieldChange, 0x80 and 0x100 come from the two setters, and 0x200 comes from invalidateAll.
 * requestRebind leads to executeBindings, which snapshots and clears the mask, reads just the
 * affected values, re-registers their observers and applies the results. Higher bits are set
 * during a pass to record which branch of a condition was taken, so later steps evaluate only what
 * they need; changes to mDirtyFlags after construction happen inside synchronized(this).
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2FragmentConversationListBindingImpl extends V2FragmentConversationListBinding  {

    /**
     * No included layouts, so mapBindings has no nested bindings to build.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views at slots 8 to 11 are located by resource id; the other slots are filled from the
        // binding tags on the remaining views, which is why the constructor clears those tags
        // afterwards.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.empty_list_image, 8);
        sViewsWithIds.put(R.id.empty_list_title, 9);
        sViewsWithIds.put(R.id.empty_list_description, 10);
        sViewsWithIds.put(R.id.new_conversation_fab, 11);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView3;
    /**
     * These containers have no field in the base class and are used only for visibility:
     * mboundView3 follows the empty-view rule, mboundView4 follows not archived with exactly one
     * item, and mboundView7 follows showNoMessageView.
     */
    @NonNull
    public final android.widget.LinearLayout mboundView4;
    @NonNull
    public final android.widget.LinearLayout mboundView7;

    /**
     * 12 is the size of the bindings array, indices 0 to 11, which the other constructor casts
     * into view fields.
     */
    public V2FragmentConversationListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public V2FragmentConversationListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 matches the observer slots 0 to 6 handled in onFieldChange; the casts depend on each
        // index holding the view type the layout puts there.
        super(bindingComponent, root, 7
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (org.velreno.securesms.components.reminder.ReminderView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[11]
            );
        // Clears the lookup tags on the views that were found by tag; the id-located views
        // (indices 8 to 11) are not touched.
        this.conversationListFragmentLayout.setTag(null);
        this.conversationsListPermissionsReminder.setTag(null);
        this.conversationsListRecyclerView.setTag(null);
        this.emptyListButton.setTag(null);
        this.emptyListFavoritesButton.setTag(null);
        this.mboundView3 = (android.widget.RelativeLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        // Associates this binding with the root view so the binding can be looked up from that
        // view later.
        setRootTag(root);
        // Schedules the first full pass; until it runs, none of the view-model-driven visibilities
        // have been applied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which replaces the initial all-ones value; 0x200 is
                // part of every input mask tested in executeBindings, so the next pass recomputes
                // and applies every bound property.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including a field change that arrived after the last
            // executeBindings snapshot.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Routes numeric variable ids to the typed setters; any other id returns false so the
        // caller can tell this layout does not declare that variable.
        if (15 == variableId) {
            setConversationListItemClickListener((org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter.ConversationListItemClickListener) variable);
        }
        else if (16 == variableId) {
            setConversationListViewModel((org.velreno.securesms.v2.scenes.conversation_list.presentation.ConversationListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setConversationListItemClickListener(@Nullable org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter.ConversationListItemClickListener ConversationListItemClickListener) {
        this.mConversationListItemClickListener = ConversationListItemClickListener;
        synchronized(this) {
            // Among the per-view masks, 0x80 appears only in 0x384, so a new listener re-runs just
            // the list and adapter step.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    public void setConversationListViewModel(@Nullable org.velreno.securesms.v2.scenes.conversation_list.presentation.ConversationListViewModel ConversationListViewModel) {
        this.mConversationListViewModel = ConversationListViewModel;
        synchronized(this) {
            // 0x100 is in every input mask, so swapping the view model re-reads all seven fields
            // and re-registers their observers against the new instance.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateRegistration or
        // updateLiveDataRegistration in executeBindings: 0 isCursorClosed, 1 archived, 2
        // conversationListItems, 3 favorites-button visibility, 4 empty-button visibility, 5
        // isFilterLoading, 6 showNoMessageView. An unknown slot returns false and causes no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeConversationListViewModelIsCursorClosed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeConversationListViewModelArchived((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeConversationListViewModelConversationListItems((androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel>>) object, fieldId);
            case 3 :
                return onChangeConversationListViewModelEmptyListFavoritesButtonVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onChangeConversationListViewModelEmptyListButtonVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 5 :
                return onChangeConversationListViewModelIsFilterLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeConversationListViewModelShowNoMessageView((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConversationListViewModelIsCursorClosed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConversationListViewModelIsCursorClosed, int fieldId) {
        // Only fieldId 0 is treated as a change; returning true tells ViewDataBinding to request a
        // rebind, and bit 0x1 pulls in the 0x325 empty-view step.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConversationListViewModelArchived(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConversationListViewModelArchived, int fieldId) {
        // Bit 0x2 feeds masks 0x306 and 0x302, so an archived change re-evaluates the permissions
        // reminder and the single-item container.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConversationListViewModelConversationListItems(androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel>> ConversationListViewModelConversationListItems, int fieldId) {
        // Bit 0x4 feeds 0x306, 0x384, 0x304 and 0x325, since the list size and contents drive four
        // different views.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConversationListViewModelEmptyListFavoritesButtonVisibility(androidx.databinding.ObservableInt ConversationListViewModelEmptyListFavoritesButtonVisibility, int fieldId) {
        // Bit 0x8 reaches only mask 0x308, which re-reads the favorites-button visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConversationListViewModelEmptyListButtonVisibility(androidx.databinding.ObservableInt ConversationListViewModelEmptyListButtonVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConversationListViewModelIsFilterLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConversationListViewModelIsFilterLoading, int fieldId) {
        // Bit 0x20 feeds mask 0x325, so the empty-view container is re-evaluated when filtering
        // starts or stops.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConversationListViewModelShowNoMessageView(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConversationListViewModelShowNoMessageView, int fieldId) {
        // Bit 0x40 reaches only mask 0x340, which re-evaluates mboundView7.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and reset happen under one lock, so a change that arrives while views
            // are being updated sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter.ConversationListItemClickListener conversationListItemClickListener = mConversationListItemClickListener;
        org.velreno.securesms.v2.scenes.conversation_list.presentation.ConversationListViewModel conversationListViewModel = mConversationListViewModel;
        java.lang.Boolean conversationListViewModelIsCursorClosedGetValue = null;
        boolean conversationListViewModelNotArchived = false;
        int conversationListViewModelArchivedVisibility = 0;
        androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel>> conversationListViewModelConversationListItems = null;
        java.util.List<org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel> conversationListViewModelConversationListItemsGetValue = null;
        int conversationListViewModelEmptyListFavoritesButtonVisibilityGet = 0;
        int conversationListViewModelEmptyListButtonVisibilityGet = 0;
        boolean conversationListViewModelNotFilterLoading = false;
        int conversationListViewModelShowNoMessageViewVisibility = 0;
        int conversationListViewModelIsEmptyVisibility = 0;

        // 0x3ff covers the ten input bits; derived bits are added to the local copy only, never
        // written back to mDirtyFlags.
        if ((dirtyFlags & 0x3ffL) != 0) {

            // Archived is read when archived, items, the view model or invalidate changed, because
            // mboundView4 combines the archived flag with the item count.
            if ((dirtyFlags & 0x306L) != 0) {
                    androidx.lifecycle.LiveData<java.lang.Boolean> conversationListViewModelArchived = null;
                    if (conversationListViewModel != null) {
                        // read ConversationListViewModel.archived
                        conversationListViewModelArchived = conversationListViewModel.getArchived();
                    }
                    // Re-registers slot 1 against the current LiveData, so a replaced view model
                    // moves the observer; a null value leaves the slot with nothing to observe.
                    updateLiveDataRegistration(1, conversationListViewModelArchived);

                    // read ViewDataBinding.safeUnbox(ConversationListViewModel.archived.getValue())
                    boolean androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelArchived = androidx.databinding.ViewDataBinding.safeUnbox(conversationListViewModelArchived != null ? conversationListViewModelArchived.getValue() : null);
                // 0x20000000 and 0x10000000 record archived true or false for this pass.
                if((dirtyFlags & 0x302L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelArchived) {
                            dirtyFlags |= 0x20000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000L;
                    }
                }
                    // read !ViewDataBinding.safeUnbox(ConversationListViewModel.archived.getValue())
                    conversationListViewModelNotArchived = !androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelArchived;
                // 0x200000 marks not archived, and it is the condition under which the
                // size-equals-one test is computed further down.
                if((dirtyFlags & 0x306L) != 0) {
                    if(conversationListViewModelNotArchived) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                    // read ConversationListViewModel.archived ? View.GONE : View.VISIBLE
                    conversationListViewModelArchivedVisibility = (((dirtyFlags & 0x302L) != 0) && androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelArchived) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
            }
            // Runs on listener changes too (0x80), because the adapter call at the end takes both
            // the list and the listener.
            if ((dirtyFlags & 0x384L) != 0) {

                    if (conversationListViewModel != null) {
                        // read ConversationListViewModel.conversationListItems
                        conversationListViewModelConversationListItems = conversationListViewModel.getConversationListItems();
                    }
                    updateLiveDataRegistration(2, conversationListViewModelConversationListItems);

                    if (conversationListViewModelConversationListItems != null) {
                        // read ConversationListViewModel.conversationListItems.getValue()
                        conversationListViewModelConversationListItemsGetValue = conversationListViewModelConversationListItems.getValue();
                    }
                // A null list leaves isEmpty false, so the RecyclerView is VISIBLE; an empty list
                // gives GONE.
                if ((dirtyFlags & 0x304L) != 0) {
                        boolean conversationListViewModelIsEmpty = false;
                        if (conversationListViewModelConversationListItemsGetValue != null) {
                            // read ConversationListViewModel.conversationListItems.getValue().isEmpty()
                            conversationListViewModelIsEmpty = conversationListViewModelConversationListItemsGetValue.isEmpty();
                        }
                    if((dirtyFlags & 0x304L) != 0) {
                        if(conversationListViewModelIsEmpty) {
                                dirtyFlags |= 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x40000L;
                        }
                    }
                        // read ConversationListViewModel.isEmpty ? View.GONE : View.VISIBLE
                        conversationListViewModelIsEmptyVisibility = ((conversationListViewModelIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
            }
            if ((dirtyFlags & 0x308L) != 0) {
                    androidx.databinding.ObservableInt conversationListViewModelEmptyListFavoritesButtonVisibility = null;
                    if (conversationListViewModel != null) {
                        // read ConversationListViewModel.emptyListFavoritesButtonVisibility
                        conversationListViewModelEmptyListFavoritesButtonVisibility = conversationListViewModel.getEmptyListFavoritesButtonVisibility();
                    }
                    // An ObservableInt is registered with updateRegistration instead of the
                    // LiveData variant, and its change is reported through onFieldChange slot 3.
                    updateRegistration(3, conversationListViewModelEmptyListFavoritesButtonVisibility);

                    // A missing ObservableInt leaves the value 0, which equals View.VISIBLE, so
                    // the favorites button is shown.
                    if (conversationListViewModelEmptyListFavoritesButtonVisibility != null) {
                        // read ConversationListViewModel.emptyListFavoritesButtonVisibility.get()
                        conversationListViewModelEmptyListFavoritesButtonVisibilityGet = conversationListViewModelEmptyListFavoritesButtonVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x310L) != 0) {
                    androidx.databinding.ObservableInt conversationListViewModelEmptyListButtonVisibility = null;
                    if (conversationListViewModel != null) {
                        // read ConversationListViewModel.emptyListButtonVisibility
                        conversationListViewModelEmptyListButtonVisibility = conversationListViewModel.getEmptyListButtonVisibility();
                    }
                    updateRegistration(4, conversationListViewModelEmptyListButtonVisibility);

                    if (conversationListViewModelEmptyListButtonVisibility != null) {
                        // read ConversationListViewModel.emptyListButtonVisibility.get()
                        conversationListViewModelEmptyListButtonVisibilityGet = conversationListViewModelEmptyListButtonVisibility.get();
                    }
            }
            // Filter loading is also read when the cursor flag or the items change (0x325),
            // because the empty view combines all three.
            if ((dirtyFlags & 0x325L) != 0) {
                    androidx.lifecycle.LiveData<java.lang.Boolean> conversationListViewModelIsFilterLoading = null;
                    if (conversationListViewModel != null) {
                        // read ConversationListViewModel.isFilterLoading
                        conversationListViewModelIsFilterLoading = conversationListViewModel.isFilterLoading();
                    }
                    updateLiveDataRegistration(5, conversationListViewModelIsFilterLoading);

                    // read ViewDataBinding.safeUnbox(ConversationListViewModel.isFilterLoading.getValue())
                    boolean androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelIsFilterLoading = androidx.databinding.ViewDataBinding.safeUnbox(conversationListViewModelIsFilterLoading != null ? conversationListViewModelIsFilterLoading.getValue() : null);
                    // read !ViewDataBinding.safeUnbox(ConversationListViewModel.isFilterLoading.getValue())
                    conversationListViewModelNotFilterLoading = !androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelIsFilterLoading;
                // 0x2000 marks not loading; only with it set are the size-zero test and the
                // empty-view rule evaluated, otherwise the empty view is forced to GONE.
                if((dirtyFlags & 0x325L) != 0) {
                    if(conversationListViewModelNotFilterLoading) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
            }
            if ((dirtyFlags & 0x340L) != 0) {
                    androidx.lifecycle.LiveData<java.lang.Boolean> conversationListViewModelShowNoMessageView = null;
                    if (conversationListViewModel != null) {
                        // read ConversationListViewModel.showNoMessageView
                        conversationListViewModelShowNoMessageView = conversationListViewModel.getShowNoMessageView();
                    }
                    updateLiveDataRegistration(6, conversationListViewModelShowNoMessageView);

                    // read ViewDataBinding.safeUnbox(ConversationListViewModel.showNoMessageView.getValue())
                    boolean androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelShowNoMessageView = androidx.databinding.ViewDataBinding.safeUnbox(conversationListViewModelShowNoMessageView != null ? conversationListViewModelShowNoMessageView.getValue() : null);
                if((dirtyFlags & 0x340L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelShowNoMessageView) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                    // read ConversationListViewModel.showNoMessageView ? View.VISIBLE : View.GONE
                    conversationListViewModelShowNoMessageViewVisibility = ((androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelShowNoMessageView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Size tests are computed only when a branch needs them: 0x200000 (not archived) or 0x2000
        // (not loading).
        int conversationListViewModelConversationListItemsSize = 0;
        boolean conversationListViewModelConversationListItemsSizeIsOne = false;
        boolean conversationListViewModelConversationListItemsSizeIsZero = false;
        // Reads and registers the list again because this step can run when the earlier items step
        // did not; for example, if only archived changed, the list would otherwise still be null
        // here.
        if ((dirtyFlags & 0x202000L) != 0) {

                if (conversationListViewModel != null) {
                    // read ConversationListViewModel.conversationListItems
                    conversationListViewModelConversationListItems = conversationListViewModel.getConversationListItems();
                }
                updateLiveDataRegistration(2, conversationListViewModelConversationListItems);

                if (conversationListViewModelConversationListItems != null) {
                    // read ConversationListViewModel.conversationListItems.getValue()
                    conversationListViewModelConversationListItemsGetValue = conversationListViewModelConversationListItems.getValue();
                }
                // A null list leaves the size at 0, so the size-zero test treats a missing list as
                // empty and the empty view can be shown when not loading.
                if (conversationListViewModelConversationListItemsGetValue != null) {
                    // read ConversationListViewModel.conversationListItems.getValue().size()
                    conversationListViewModelConversationListItemsSize = conversationListViewModelConversationListItemsGetValue.size();
                }
                if ((dirtyFlags & 0x200000L) != 0) {
                        // read ConversationListViewModel.conversationListItems.getValue().size() == 1
                        conversationListViewModelConversationListItemsSizeIsOne = (conversationListViewModelConversationListItemsSize) == (1);
                    // 0x8000 is marked here only if 0x4000000 is already present; that bit comes
                    // from the size-zero test below, so the block after the mboundView4 step
                    // repeats this test.
                    if((dirtyFlags & 0x4000000L) != 0) {
                        if(conversationListViewModelConversationListItemsSizeIsOne) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                    }
                }
                // 0x4000000 marks a non-empty list, which is the condition for the single-item and
                // cursor checks that follow.
                if ((dirtyFlags & 0x2000L) != 0) {
                        // read ConversationListViewModel.conversationListItems.getValue().size() == 0
                        conversationListViewModelConversationListItemsSizeIsZero = (conversationListViewModelConversationListItemsSize) == (0);
                    if((dirtyFlags & 0x2000L) != 0) {
                        if(conversationListViewModelConversationListItemsSizeIsZero) {
                                dirtyFlags |= 0x8000000L;
                        }
                        else {
                                dirtyFlags |= 0x4000000L;
                        }
                    }
                }
        }
        int conversationListViewModelNotArchivedSingleItemVisibility = 0;
        // Example: not archived with 1 item gives VISIBLE; archived gives false without consulting
        // the size; not archived with 3 items gives GONE.
        if ((dirtyFlags & 0x306L) != 0) {
                // read !archived ? size == 1 : false
                boolean conversationListViewModelNotArchivedSingleItem = ((conversationListViewModelNotArchived) ? (conversationListViewModelConversationListItemsSizeIsOne) : (false));
            if((dirtyFlags & 0x306L) != 0) {
                if(conversationListViewModelNotArchivedSingleItem) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
                conversationListViewModelNotArchivedSingleItemVisibility = ((conversationListViewModelNotArchivedSingleItem) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Repeats the size-equals-one test now that 0x4000000 can be set, so 0x8000 marks a list
        // of exactly one item.
        if ((dirtyFlags & 0x4000000L) != 0) {
                // read ConversationListViewModel.conversationListItems.getValue().size() == 1
                conversationListViewModelConversationListItemsSizeIsOne = (conversationListViewModelConversationListItemsSize) == (1);
            if((dirtyFlags & 0x4000000L) != 0) {
                if(conversationListViewModelConversationListItemsSizeIsOne) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
        }
        androidx.lifecycle.LiveData<java.lang.Boolean> conversationListViewModelIsCursorClosed = null;
        boolean conversationListViewModelIsCursorClosedGetValueNotNull = false;
        // Only a single-item list reads isCursorClosed and registers slot 0, so cursor changes
        // rebind while that case holds.
        if ((dirtyFlags & 0x8000L) != 0) {

                if (conversationListViewModel != null) {
                    // read ConversationListViewModel.isCursorClosed
                    conversationListViewModelIsCursorClosed = conversationListViewModel.isCursorClosed();
                }
                updateLiveDataRegistration(0, conversationListViewModelIsCursorClosed);

                if (conversationListViewModelIsCursorClosed != null) {
                    // read ConversationListViewModel.isCursorClosed.getValue()
                    conversationListViewModelIsCursorClosedGetValue = conversationListViewModelIsCursorClosed.getValue();
                }
                // read ConversationListViewModel.isCursorClosed.getValue() != null
                conversationListViewModelIsCursorClosedGetValueNotNull = (conversationListViewModelIsCursorClosedGetValue) != (null);
        }
        boolean conversationListViewModelSingleItemCursorClosedNotNull = false;
        // 0x2000000 marks one item with a non-null cursor flag, the only case in which the flag's
        // Boolean value is unboxed.
        if ((dirtyFlags & 0x4000000L) != 0) {
                // read size == 1 && ConversationListViewModel.isCursorClosed.getValue() != null
                conversationListViewModelSingleItemCursorClosedNotNull = conversationListViewModelConversationListItemsSizeIsOne && conversationListViewModelIsCursorClosedGetValueNotNull;
            if((dirtyFlags & 0x4000000L) != 0) {
                if(conversationListViewModelSingleItemCursorClosedNotNull) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelIsCursorClosed = false;
        if ((dirtyFlags & 0x2000000L) != 0) {

                if (conversationListViewModel != null) {
                    // read ConversationListViewModel.isCursorClosed
                    conversationListViewModelIsCursorClosed = conversationListViewModel.isCursorClosed();
                }
                // If the LiveData is null, the fallback is the value read earlier, which is then
                // also null and unboxes to false.
                updateLiveDataRegistration(0, conversationListViewModelIsCursorClosed);

                // read ViewDataBinding.safeUnbox(ConversationListViewModel.isCursorClosed.getValue())
                androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelIsCursorClosed = androidx.databinding.ViewDataBinding.safeUnbox(conversationListViewModelIsCursorClosed != null ? conversationListViewModelIsCursorClosed.getValue() : conversationListViewModelIsCursorClosedGetValue);
        }
        // a single item is only counted once the cursor has been reported closed
        boolean conversationListViewModelSingleItemCursorClosed = (((dirtyFlags & 0x4000000L) != 0) && conversationListViewModelSingleItemCursorClosedNotNull) ? (androidxDatabindingViewDataBindingSafeUnboxConversationListViewModelIsCursorClosed) : (false);
        // A size of 0 shows the empty view outright; otherwise the single-item, cursor-closed
        // result decides.
        boolean conversationListViewModelShowEmptyView = false;
        if ((dirtyFlags & 0x2000L) != 0) {
                conversationListViewModelShowEmptyView = ((conversationListViewModelConversationListItemsSizeIsZero) ? (true) : (conversationListViewModelSingleItemCursorClosed));
        }
        int conversationListViewModelEmptyViewVisibility = 0;
        if ((dirtyFlags & 0x325L) != 0) {
                // Loading overrides everything. Example: not loading, 1 item, isCursorClosed true
                // gives VISIBLE; the same with the flag false or null gives GONE; an empty list
                // while loading gives GONE.
                if (!conversationListViewModelNotFilterLoading) {
                        conversationListViewModelShowEmptyView = false;
                }
            if((dirtyFlags & 0x325L) != 0) {
                if(conversationListViewModelShowEmptyView) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
                conversationListViewModelEmptyViewVisibility = ((conversationListViewModelShowEmptyView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Each view is written only when a bit in its mask is in the snapshot, so unrelated
        // changes leave other views untouched.
        if ((dirtyFlags & 0x302L) != 0) {
            this.conversationsListPermissionsReminder.setVisibility(conversationListViewModelArchivedVisibility);
        }
        if ((dirtyFlags & 0x304L) != 0) {
            this.conversationsListRecyclerView.setVisibility(conversationListViewModelIsEmptyVisibility);
        }
        if ((dirtyFlags & 0x384L) != 0) {
            // Receives the list, possibly null, together with the listener, and runs on a change
            // to either of them or to the view model.
            org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter.ConversationListAdapterKt.conversationListRecycler(this.conversationsListRecyclerView, conversationListViewModelConversationListItemsGetValue, conversationListItemClickListener);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            this.emptyListButton.setVisibility(conversationListViewModelEmptyListButtonVisibilityGet);
        }
        if ((dirtyFlags & 0x308L) != 0) {
            this.emptyListFavoritesButton.setVisibility(conversationListViewModelEmptyListFavoritesButtonVisibilityGet);
        }
        // Mask 0x325 matches the step that computed the empty-view visibility, so the value
        // applied here is the one derived in this pass.
        if ((dirtyFlags & 0x325L) != 0) {
            this.mboundView3.setVisibility(conversationListViewModelEmptyViewVisibility);
        }
        if ((dirtyFlags & 0x306L) != 0) {
            this.mboundView4.setVisibility(conversationListViewModelNotArchivedSingleItemVisibility);
        }
        if ((dirtyFlags & 0x340L) != 0) {
            // Visible only when showNoMessageView holds true; a null LiveData or a null value
            // unboxes to false and gives GONE.
            this.mboundView7.setVisibility(conversationListViewModelShowNoMessageViewVisibility);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
