/*
 * Binds a media-overview audio row to a MediaOverviewModel. setMediaOverviewModel stores the
 * model, marks bit 0x1 dirty and requests a rebind, while invalidateAll marks bit 0x2.
 * executeBindings then takes and clears those flags under the lock and reads whether the item is
 * selected. It then sets the RelativeLayout's visibility and fills the name and size/date text
 * through the TextViewKt helpers. The AudioView is looked up by id and gets no binding here.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AudioView;
import org.velreno.securesms.v2.extensions.TextViewKt;
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel;

public class V2RowMediaOverviewAudioItemBindingImpl extends V2RowMediaOverviewAudioItemBinding   {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The audio view has an id but no bound expression, so it is found by id and placed in
        // slot 4 of the bindings array.
        sViewsWithIds.put(R.id.row_media_overview_audio_item_audio_view, 4);
    }
    // views
    public final ConstraintLayout mboundView0;
    public final RelativeLayout mboundView1;

    public V2RowMediaOverviewAudioItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 5 is the size of the bindings array, covering slots 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public V2RowMediaOverviewAudioItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 2, 4 and 3 become the base class's name, audio view and size/date fields, in that
        // parameter order.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (AudioView) bindings[4]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.rowMediaOverviewAudioItemAudioName.setTag(null);
        this.v2RowMediaOverviewAudioItemAudioSizeAndSentDate.setTag(null);
        // Slot 4 keeps its tag because it was found by id; the other located views have theirs
        // cleared.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value of mDirtyFlags with 0x2, so the first pass
                // updates every view.
                mDirtyFlags = 0x2L;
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
    public void setMediaOverviewModel(MediaOverviewModel MediaOverviewModel) {
        this.mMediaOverviewModel = MediaOverviewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 35 is the variable id for mediaOverviewModel, the id setVariable matches.
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, and a value of another type fails the cast.
        if (35 == variableId) {
            setMediaOverviewModel((MediaOverviewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MediaOverviewModel mediaOverviewModel = mMediaOverviewModel;
        boolean mediaOverviewModelSelected = false;
        int textViewViewVISIBLEGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null model leaves selected false, so the RelativeLayout is set to GONE and
                // both text setters receive null.
                if (mediaOverviewModel != null) {
                    // read MediaOverviewModel.selected
                    mediaOverviewModelSelected = mediaOverviewModel.getSelected();
                }

            if((dirtyFlags & 0x3L) != 0) {
                if(mediaOverviewModelSelected) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read MediaOverviewModelSelected?View.VISIBLE:View.GONE
                textViewViewVISIBLEGONE = ((mediaOverviewModelSelected) ? (View.VISIBLE) : (8));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // All three updates run when the model changed or everything was invalidated. The
            // visibility is View.VISIBLE when the item is selected and 8, the value of View.GONE,
            // otherwise.
            this.mboundView1.setVisibility(textViewViewVISIBLEGONE);
            TextViewKt.setNameInMediaOverviewAudio(this.rowMediaOverviewAudioItemAudioName, mediaOverviewModel);
            TextViewKt.setDateInMediaOverviewAudio(this.v2RowMediaOverviewAudioItemAudioSizeAndSentDate, mediaOverviewModel);
        }
    }

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mediaOverviewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
