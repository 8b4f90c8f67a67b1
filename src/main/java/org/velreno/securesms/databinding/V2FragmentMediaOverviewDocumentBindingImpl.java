/*
 * Binds a media overview document screen to a click listener and a view model, and keeps a group
 * and a recycler in step with two LiveData values that the view model exposes. The setters and the
 * LiveData callbacks only raise bits in mDirtyFlags and request a rebind. executeBindings later
 * swaps those bits out under the lock, reads the view model, re-registers both LiveData sources
 * and pushes values to the views. The group is shown only when the document list is non-null and
 * empty. The recycler gets the list, the listener and the unboxed size flag on every pass that has
 * work.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;

public class V2FragmentMediaOverviewDocumentBindingImpl extends V2FragmentMediaOverviewDocumentBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, and the id map lists only the image and text views, in
        // slots 3 and 4 of the array that mapBindings fills.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fragment_media_overview_document_no_media_view, 3);
        sViewsWithIds.put(R.id.fragment_media_overview_document_no_media_text, 4);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    public final androidx.constraintlayout.widget.Group mboundView2;

    public V2FragmentMediaOverviewDocumentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots cover indices 0 to 4; slots 0 to 2 hold the root, the recycler and the group,
        // which the constructor below reads by index and whose tags it clears.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public V2FragmentMediaOverviewDocumentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed local fields, matching LiveData registration slots 0 and
        // 1 in executeBindings; slot 4 (text) and slot 3 (image) are passed in the order the
        // parent constructor takes them.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.fragmentMediaOverviewDocumentRecyclerView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.constraintlayout.widget.Group) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Queues the first bind, so the views reflect the view model once a pass runs, even if no
        // setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing replaces the all-ones starting value with just bit
                // 0x10, which every mask in executeBindings includes, so the next pass is a full
                // one.
                mDirtyFlags = 0x10L;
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

    public void setMediaOverviewDocumentClickListener(@Nullable org.velreno.securesms.v2.scenes.media_overview_document.MediaOverviewDocumentClickListener MediaOverviewDocumentClickListener) {
        this.mMediaOverviewDocumentClickListener = MediaOverviewDocumentClickListener;
        synchronized(this) {
            // Bit 0x4 lies outside the 0x19 mask, so a new listener reaches the recycler call but
            // leaves the group visibility alone.
            mDirtyFlags |= 0x4L;
        }
        // 30 is the same id that setVariable routes to this setter, so observers of that property
        // are told about the change.
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    public void setMediaOverviewDocumentViewModel(@Nullable org.velreno.securesms.v2.scenes.media_overview_document.MediaOverviewDocumentViewModel MediaOverviewDocumentViewModel) {
        this.mMediaOverviewDocumentViewModel = MediaOverviewDocumentViewModel;
        synchronized(this) {
            // Bit 0x8 is inside both masks, so a new view model re-registers both LiveData sources
            // and refreshes both the group visibility and the recycler.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than 30 or 31 stores nothing and returns false, which tells the caller this
        // layout has no such variable.
        if (30 == variableId) {
            setMediaOverviewDocumentClickListener((org.velreno.securesms.v2.scenes.media_overview_document.MediaOverviewDocumentClickListener) variable);
        }
        else if (31 == variableId) {
            setMediaOverviewDocumentViewModel((org.velreno.securesms.v2.scenes.media_overview_document.MediaOverviewDocumentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field id is the registration slot passed to updateLiveDataRegistration: 0 for
        // the document list, 1 for the size flag.
        switch (localFieldId) {
            case 0 :
                return onChangeMediaOverviewDocumentViewModelDocumentItems((androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel>>) object, fieldId);
            case 1 :
                return onChangeMediaOverviewDocumentViewModelIsSizeBased((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeMediaOverviewDocumentViewModelDocumentItems(androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel>> MediaOverviewDocumentViewModelDocumentItems, int fieldId) {
        // Only fieldId 0 marks the binding dirty; any other id returns false and causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeMediaOverviewDocumentViewModelIsSizeBased(androidx.lifecycle.MutableLiveData<java.lang.Boolean> MediaOverviewDocumentViewModelIsSizeBased, int fieldId) {
        // Follows the same rule as the list, but raises bit 0x2, which reaches only the recycler
        // call and not the visibility step.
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
        // Copying and clearing under the lock means a change that arrives during this pass sets
        // fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel> mediaOverviewDocumentViewModelDocumentItemsGetValue = null;
        java.lang.Boolean mediaOverviewDocumentViewModelIsSizeBasedGetValue = null;
        org.velreno.securesms.v2.scenes.media_overview_document.MediaOverviewDocumentClickListener mMediaOverviewDocumentClickListener = this.mMediaOverviewDocumentClickListener;
        org.velreno.securesms.v2.scenes.media_overview_document.MediaOverviewDocumentViewModel mMediaOverviewDocumentViewModel = this.mMediaOverviewDocumentViewModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> mediaOverviewDocumentViewModelIsSizeBased = null;
        androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel>> mediaOverviewDocumentViewModelDocumentItems = null;
        int mediaOverviewDocumentViewModelDocumentItemsGetValueIsEmptyMboundView2AndroidVisibilityViewVISIBLEViewGONE = 0;
        boolean javaUtilListIsEmptyMediaOverviewDocumentViewModelDocumentItemsGetValue = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxMediaOverviewDocumentViewModelIsSizeBasedGetValue = false;

        // 0x1f is the union of all five input bits, so any change at all re-reads both LiveData
        // values.
        if ((dirtyFlags & 0x1fL) != 0) {


            if (mMediaOverviewDocumentViewModel != null) {
                // read mediaOverviewDocumentViewModel.documentItems
                mediaOverviewDocumentViewModelDocumentItems = mMediaOverviewDocumentViewModel.getDocumentItems();
                // read mediaOverviewDocumentViewModel.isSizeBased
                mediaOverviewDocumentViewModelIsSizeBased = mMediaOverviewDocumentViewModel.isSizeBased();
            }
            // Registration happens on every such pass, passing null when there is no view model,
            // so slots 0 and 1 track whatever LiveData the current view model returns.
            updateLiveDataRegistration(0, mediaOverviewDocumentViewModelDocumentItems);
            updateLiveDataRegistration(1, mediaOverviewDocumentViewModelIsSizeBased);


            if (mediaOverviewDocumentViewModelDocumentItems != null) {
                // read mediaOverviewDocumentViewModel.documentItems.getValue()
                mediaOverviewDocumentViewModelDocumentItemsGetValue = mediaOverviewDocumentViewModelDocumentItems.getValue();
            }
            if (mediaOverviewDocumentViewModelIsSizeBased != null) {
                // read mediaOverviewDocumentViewModel.isSizeBased.getValue()
                mediaOverviewDocumentViewModelIsSizeBasedGetValue = mediaOverviewDocumentViewModelIsSizeBased.getValue();
            }


            // 0x19 combines the list bit, the view model bit and the invalidate bit; a change to
            // only the listener or the size flag skips the emptiness check.
            if ((dirtyFlags & 0x19L) != 0) {
                // read mediaOverviewDocumentViewModel.documentItems.getValue().isEmpty()
                javaUtilListIsEmptyMediaOverviewDocumentViewModelDocumentItemsGetValue = false;
                if (mediaOverviewDocumentViewModelDocumentItemsGetValue != null) {
                    // A null list counts as not empty, so the group is GONE until a real list
                    // arrives.
                    javaUtilListIsEmptyMediaOverviewDocumentViewModelDocumentItemsGetValue = mediaOverviewDocumentViewModelDocumentItemsGetValue.isEmpty();
                }
                if((dirtyFlags & 0x19L) != 0) {
                    // Bit 0x40 marks the empty case and 0x20 the non-empty one, and the two
                    // branches below evaluate the same ternary. For example, an empty list sets
                    // 0x40 and gives View.VISIBLE, while a list of three items sets 0x20 and gives
                    // View.GONE.
                    if(javaUtilListIsEmptyMediaOverviewDocumentViewModelDocumentItemsGetValue) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
            }


            // read androidx.databinding.ViewDataBinding.safeUnbox(mediaOverviewDocumentViewModel.isSizeBased.getValue())
            androidxDatabindingViewDataBindingSafeUnboxMediaOverviewDocumentViewModelIsSizeBasedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(mediaOverviewDocumentViewModelIsSizeBasedGetValue);
        }

        if ((dirtyFlags & 0x40L) != 0) {
            // read mediaOverviewDocumentViewModel.documentItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
            mediaOverviewDocumentViewModelDocumentItemsGetValueIsEmptyMboundView2AndroidVisibilityViewVISIBLEViewGONE = ((javaUtilListIsEmptyMediaOverviewDocumentViewModelDocumentItemsGetValue) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // read mediaOverviewDocumentViewModel.documentItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
            mediaOverviewDocumentViewModelDocumentItemsGetValueIsEmptyMboundView2AndroidVisibilityViewVISIBLEViewGONE = ((javaUtilListIsEmptyMediaOverviewDocumentViewModelDocumentItemsGetValue) ? (View.VISIBLE) : (View.GONE));
        }
        // Visibility is written only under 0x19, the same mask that guaranteed one of 0x20 or 0x40
        // was set, so the variable's default of 0 is never applied.
        if ((dirtyFlags & 0x19L) != 0) {

            this.mboundView2.setVisibility(mediaOverviewDocumentViewModelDocumentItemsGetValueIsEmptyMboundView2AndroidVisibilityViewVISIBLEViewGONE);
        }
        // The recycler call runs on any input bit and may receive a null list; safeUnbox above has
        // already turned a null size flag into false.
        if ((dirtyFlags & 0x1fL) != 0) {

            org.velreno.securesms.v2.scenes.media_overview_document.MediaOverviewDocumentAdapterKt.mediaOverviewDocumentRecycler(this.fragmentMediaOverviewDocumentRecyclerView, mediaOverviewDocumentViewModelDocumentItemsGetValue, mMediaOverviewDocumentClickListener, androidxDatabindingViewDataBindingSafeUnboxMediaOverviewDocumentViewModelIsSizeBasedGetValue);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mediaOverviewDocumentViewModel.documentItems
        flag 1 (0x2L): mediaOverviewDocumentViewModel.isSizeBased
        flag 2 (0x4L): mediaOverviewDocumentClickListener
        flag 3 (0x8L): mediaOverviewDocumentViewModel
        flag 4 (0x10L): null
        flag 5 (0x20L): mediaOverviewDocumentViewModel.documentItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
        flag 6 (0x40L): mediaOverviewDocumentViewModel.documentItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
