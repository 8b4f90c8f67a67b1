/*
 * Binds the audio media overview layout. Two LiveData fields of the view model, a size-based flag
 * and the audio item list, feed the recycler helper and a constraint Group that is shown only when
 * the list is empty. Setters and LiveData callbacks OR bits into mDirtyFlags under the lock and
 * request a rebind. executeBindings takes and clears those bits, re-reads the LiveData,
 * re-registers the observers and updates the views whose inputs changed. Bit 0x1 is the size-based
 * LiveData, 0x2 the item list, 0x4 the playback listener, 0x8 the view model, 0x10 the click
 * listener and 0x20 a full rebind.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.BR;
import org.msb.vatan.R;

public class V2FragmentMediaOverviewAudioBindingImpl extends V2FragmentMediaOverviewAudioBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Image slot 3 and text slot 4 have ids but no bound expression; the constructor hands
        // them to the base class.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fragment_media_overview_audio_no_media_view, 3);
        sViewsWithIds.put(R.id.fragment_media_overview_audio_no_media_text, 4);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Group of views shown only when the audio list is empty; it comes from slot 2.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Group mboundView2;
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x20.
     */
    public long mDirtyFlags = -1L;

    public V2FragmentMediaOverviewAudioBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the root, 1 the recycler, 2 the empty-state group, 3 the image and 4
        // the text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public V2FragmentMediaOverviewAudioBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed fields, matching ids 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.fragmentMediaOverviewAudioRecyclerView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.constraintlayout.widget.Group) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is in every mask used by executeBindings, so a plain assignment covers all
                // inputs.
                mDirtyFlags = 0x20L;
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

    /**
     * Unknown ids return false, and a value of another type fails at the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.audioPlaybackListener == variableId) {
            setAudioPlaybackListener((org.velreno.securesms.v2.scenes.media_overview_audio.AudioPlaybackListener) variable);
        }
        else if (BR.mediaOverviewAudioViewModel == variableId) {
            setMediaOverviewAudioViewModel((org.velreno.securesms.v2.scenes.media_overview_audio.MediaOverviewAudioViewModel) variable);
        }
        else if (BR.mediaOverviewAudioClickListener == variableId) {
            setMediaOverviewAudioClickListener((org.velreno.securesms.v2.scenes.media_overview_audio.MediaOverviewAudioClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAudioPlaybackListener(@Nullable org.velreno.securesms.v2.scenes.media_overview_audio.AudioPlaybackListener AudioPlaybackListener) {
        this.mAudioPlaybackListener = AudioPlaybackListener;
        synchronized(this) {
            // 0x4 falls only under mask 0x3f, so a new playback listener re-runs the recycler
            // helper but not the visibility update.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setMediaOverviewAudioViewModel(@Nullable org.velreno.securesms.v2.scenes.media_overview_audio.MediaOverviewAudioViewModel MediaOverviewAudioViewModel) {
        this.mMediaOverviewAudioViewModel = MediaOverviewAudioViewModel;
        synchronized(this) {
            // 0x8 is in both masks, so a new view model refreshes both the recycler and the
            // empty-state group.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    public void setMediaOverviewAudioClickListener(@Nullable org.velreno.securesms.v2.scenes.media_overview_audio.MediaOverviewAudioClickListener MediaOverviewAudioClickListener) {
        this.mMediaOverviewAudioClickListener = MediaOverviewAudioClickListener;
        synchronized(this) {
            // The click listener's bit 0x10 likewise reaches only the recycler helper.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ids match updateLiveDataRegistration: 0 is the size-based flag and 1 the item list;
        // other ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeMediaOverviewAudioViewModelIsSizeBased((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeMediaOverviewAudioViewModelAudioItems((androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel>>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeMediaOverviewAudioViewModelIsSizeBased(androidx.lifecycle.MutableLiveData<java.lang.Boolean> MediaOverviewAudioViewModelIsSizeBased, int fieldId) {
        // Only whole-value changes (BR._all) mark the flag dirty and ask for a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeMediaOverviewAudioViewModelAudioItems(androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel>> MediaOverviewAudioViewModelAudioItems, int fieldId) {
        if (fieldId == BR._all) {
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
        // Snapshots and clears the flags under the lock, so changes arriving mid-bind set new bits
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.velreno.securesms.v2.scenes.media_overview_audio.AudioPlaybackListener audioPlaybackListener = mAudioPlaybackListener;
        org.velreno.securesms.v2.scenes.media_overview_audio.MediaOverviewAudioViewModel mediaOverviewAudioViewModel = mMediaOverviewAudioViewModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> mediaOverviewAudioViewModelIsSizeBased = null;
        java.lang.Boolean mediaOverviewAudioViewModelIsSizeBasedViewUILiveDataViewModelLiveDataBooleanValue = null;
        int mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTYViewVISIBLEViewGONE = 0;
        boolean mediaOverviewAudioRecyclerWidgetViewUIBooleanBooleanTrue = false;
        org.velreno.securesms.v2.scenes.media_overview_audio.MediaOverviewAudioClickListener mediaOverviewAudioClickListener = mMediaOverviewAudioClickListener;
        java.util.List<org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel> mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValue = null;
        androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel>> mediaOverviewAudioViewModelAudioItems = null;
        boolean mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTY = false;

        // 0x3f is every bit, so any input change re-reads both LiveData fields, even one that is
        // only a new listener.
        if ((dirtyFlags & 0x3fL) != 0) {



                // With no view model both LiveData stay null, and registering null drops observers
                // left from an earlier model.
                if (mediaOverviewAudioViewModel != null) {
                    // read mediaOverviewAudioViewModel.isSizeBased
                    mediaOverviewAudioViewModelIsSizeBased = mediaOverviewAudioViewModel.isSizeBased();
                    // read mediaOverviewAudioViewModel.audioItems
                    mediaOverviewAudioViewModelAudioItems = mediaOverviewAudioViewModel.getAudioItems();
                }
                // Registration comes before the getValue reads, so later changes return through
                // onFieldChange.
                updateLiveDataRegistration(0, mediaOverviewAudioViewModelIsSizeBased);
                updateLiveDataRegistration(1, mediaOverviewAudioViewModelAudioItems);


                if (mediaOverviewAudioViewModelIsSizeBased != null) {
                    // read mediaOverviewAudioViewModel.isSizeBased.getValue()
                    mediaOverviewAudioViewModelIsSizeBasedViewUILiveDataViewModelLiveDataBooleanValue = mediaOverviewAudioViewModelIsSizeBased.getValue();
                }
                if (mediaOverviewAudioViewModelAudioItems != null) {
                    // read mediaOverviewAudioViewModel.audioItems.getValue()
                    mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValue = mediaOverviewAudioViewModelAudioItems.getValue();
                }


                // read safeUnbox(mediaOverviewAudioViewModel.isSizeBased.getValue())
                mediaOverviewAudioRecyclerWidgetViewUIBooleanBooleanTrue = androidx.databinding.ViewDataBinding.safeUnbox(mediaOverviewAudioViewModelIsSizeBasedViewUILiveDataViewModelLiveDataBooleanValue);
            // 0x2a is the full-rebind, view model and item-list bits, so the size-based flag alone
            // never touches the empty-state group. A null list counts as not empty and leaves the
            // group GONE, while an empty list makes it VISIBLE.
            if((dirtyFlags & 0x2aL) != 0) {



                    // read mediaOverviewAudioViewModel.audioItems.getValue().isEmpty()
                    mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTY = (mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValue) != null ? mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValue.isEmpty() : false;
                if((dirtyFlags & 0x2aL) != 0) {
                    if(mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTY) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read mediaOverviewAudioViewModel.audioItems.getValue().isEmpty() ? View.VISIBLE : View.GONE
                    mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTYViewVISIBLEViewGONE = ((mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTY) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }

        // safeUnbox has turned a null size-based value into false. The helper gets the list, both
        // listeners and that flag on every pass, since 0x3f matches any dirty bit.
        if ((dirtyFlags & 0x3fL) != 0) {
            org.velreno.securesms.v2.scenes.media_overview_audio.MediaOverviewAudioAdapterKt.mediaOverviewAudioRecycler(this.fragmentMediaOverviewAudioRecyclerView, mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValue, mediaOverviewAudioClickListener, audioPlaybackListener, mediaOverviewAudioRecyclerWidgetViewUIBooleanBooleanTrue);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            this.mboundView2.setVisibility(mediaOverviewAudioViewModelAudioItemsViewUILiveDataViewModelLiveDataListValueViewISEMPTYViewVISIBLEViewGONE);
        }
    }
}
