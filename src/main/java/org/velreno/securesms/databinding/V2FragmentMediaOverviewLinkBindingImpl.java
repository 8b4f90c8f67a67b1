/*
 * Binds a link overview screen to a click listener and a view model, showing an empty-state group
 * and feeding a recycler from one LiveData list. Setters and the LiveData callback raise bits in
 * mDirtyFlags and request a rebind. executeBindings then takes and clears the bits under the lock,
 * reads and re-registers the link list, sets the group visibility when the list or view model
 * changed, and calls the recycler helper on any change. The group is visible only for a non-null,
 * empty list.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;

public class V2FragmentMediaOverviewLinkBindingImpl extends V2FragmentMediaOverviewLinkBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The id map lists only the image and text views, in slots 3 and 4; the root, the recycler
        // and the group fill slots 0 to 2 and have their tags cleared in the constructor.
        sViewsWithIds.put(R.id.fragment_media_overview_link_no_media_view, 3);
        sViewsWithIds.put(R.id.fragment_media_overview_link_no_media_text, 4);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    public final androidx.constraintlayout.widget.Group mboundView2;

    public V2FragmentMediaOverviewLinkBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public V2FragmentMediaOverviewLinkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, matching registration slot 0 for the link
        // list.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.fragmentMediaOverviewLinkRecyclerView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.constraintlayout.widget.Group) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Queues the first bind, so the list and visibility appear even if no setter is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 lies in both the 0xd and 0xf masks, so this forces a full pass.
                mDirtyFlags = 0x8L;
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

    public void setMediaOverviewLinkClickListener(@Nullable org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkClickListener MediaOverviewLinkClickListener) {
        this.mMediaOverviewLinkClickListener = MediaOverviewLinkClickListener;
        synchronized(this) {
            // Bit 0x2 is outside the 0xd mask, so a new listener only re-runs the recycler call.
            mDirtyFlags |= 0x2L;
        }
        // 32 is the id that setVariable routes to this setter, and 34 is the id it routes to the
        // view model setter below.
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    public void setMediaOverviewLinkViewModel(@Nullable org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkViewModel MediaOverviewLinkViewModel) {
        this.mMediaOverviewLinkViewModel = MediaOverviewLinkViewModel;
        synchronized(this) {
            // Bit 0x4 is in both masks, so a new view model re-registers the list and refreshes
            // visibility and the recycler.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than 32 or 34 stores nothing and returns false.
        if (32 == variableId) {
            setMediaOverviewLinkClickListener((org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkClickListener) variable);
        }
        else if (34 == variableId) {
            setMediaOverviewLinkViewModel((org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registration, so any other local field id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeMediaOverviewLinkViewModelLinkItems((androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkModel>>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeMediaOverviewLinkViewModelLinkItems(androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkModel>> MediaOverviewLinkViewModelLinkItems, int fieldId) {
        // Only fieldId 0 marks the list dirty and asks for a rebind; other ids return false.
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
        // Taking and clearing the bits together means changes that arrive during the pass set new
        // bits and are handled by the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkModel> mediaOverviewLinkViewModelLinkItemsGetValue = null;
        org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkClickListener mMediaOverviewLinkClickListener = this.mMediaOverviewLinkClickListener;
        androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkModel>> mediaOverviewLinkViewModelLinkItems = null;
        org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkViewModel mMediaOverviewLinkViewModel = this.mMediaOverviewLinkViewModel;
        boolean javaUtilListIsEmptyMediaOverviewLinkViewModelLinkItemsGetValue = false;

        // 0xf covers all four input bits, so any change re-reads the link list.
        if ((dirtyFlags & 0xfL) != 0) {


            if (mMediaOverviewLinkViewModel != null) {
                // read mediaOverviewLinkViewModel.linkItems
                mediaOverviewLinkViewModelLinkItems = mMediaOverviewLinkViewModel.getLinkItems();
            }
            // Registration happens on every such pass, passing null when the view model is null,
            // so slot 0 tracks the current view model's list.
            updateLiveDataRegistration(0, mediaOverviewLinkViewModelLinkItems);


            if (mediaOverviewLinkViewModelLinkItems != null) {
                // read mediaOverviewLinkViewModel.linkItems.getValue()
                mediaOverviewLinkViewModelLinkItemsGetValue = mediaOverviewLinkViewModelLinkItems.getValue();
            }


            // 0xd combines the list, view model and invalidate bits; a listener-only change skips
            // this emptiness check.
            if ((dirtyFlags & 0xdL) != 0) {
                // read mediaOverviewLinkViewModel.linkItems.getValue().isEmpty()
                javaUtilListIsEmptyMediaOverviewLinkViewModelLinkItemsGetValue = false;
                if (mediaOverviewLinkViewModelLinkItemsGetValue != null) {
                    // A null list counts as not empty, leaving the group GONE.
                    javaUtilListIsEmptyMediaOverviewLinkViewModelLinkItemsGetValue = mediaOverviewLinkViewModelLinkItemsGetValue.isEmpty();
                }
                if((dirtyFlags & 0xdL) != 0) {
                    // Bit 0x20 marks an empty list and 0x10 a non-empty one. For example, an empty
                    // list sets 0x20 and gives View.VISIBLE, while a list of two links sets 0x10
                    // and gives View.GONE.
                    if(javaUtilListIsEmptyMediaOverviewLinkViewModelLinkItemsGetValue) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
            }
        }

        // Declared after the block with a default of 0; one of the branches below replaces it
        // whenever 0xd matched.
        int mediaOverviewLinkViewModelLinkItemsGetValueIsEmptyMboundView2AndroidVisibilityViewVISIBLEViewGONE = 0;
        if ((dirtyFlags & 0x10L) != 0) {
            // read mediaOverviewLinkViewModel.linkItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
            mediaOverviewLinkViewModelLinkItemsGetValueIsEmptyMboundView2AndroidVisibilityViewVISIBLEViewGONE = ((javaUtilListIsEmptyMediaOverviewLinkViewModelLinkItemsGetValue) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // read mediaOverviewLinkViewModel.linkItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
            mediaOverviewLinkViewModelLinkItemsGetValueIsEmptyMboundView2AndroidVisibilityViewVISIBLEViewGONE = ((javaUtilListIsEmptyMediaOverviewLinkViewModelLinkItemsGetValue) ? (View.VISIBLE) : (View.GONE));
        }
        // Visibility is written only under the same 0xd mask that chose 0x10 or 0x20, so the
        // default is never applied.
        if ((dirtyFlags & 0xdL) != 0) {

            this.mboundView2.setVisibility(mediaOverviewLinkViewModelLinkItemsGetValueIsEmptyMboundView2AndroidVisibilityViewVISIBLEViewGONE);
        }
        // Runs on any input bit and passes the list, which may be null, along with the current
        // listener; unlike the document screen, this call takes no size flag.
        if ((dirtyFlags & 0xfL) != 0) {

            org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkAdapterKt.mediaOverviewLinkRecycler(this.fragmentMediaOverviewLinkRecyclerView, mediaOverviewLinkViewModelLinkItemsGetValue, mMediaOverviewLinkClickListener);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mediaOverviewLinkViewModel.linkItems
        flag 1 (0x2L): mediaOverviewLinkClickListener
        flag 2 (0x4L): mediaOverviewLinkViewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): mediaOverviewLinkViewModel.linkItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
        flag 5 (0x20L): mediaOverviewLinkViewModel.linkItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
