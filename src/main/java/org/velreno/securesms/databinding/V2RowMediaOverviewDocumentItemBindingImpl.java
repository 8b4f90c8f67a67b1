/*
 * Fills a media overview document row from a MediaOverviewModel. The relative date and the
 * attachment's file name go to plain text setters, and the whole model goes to two v2 extension
 * adapters that set the content-type and size texts. setMediaOverviewModel sets bit 0x1 and
 * invalidateAll sets bit 0x2, and both request a rebind. executeBindings copies and clears the
 * flags under the lock, then reads the model once and updates the views when either bit is set.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import org.msb.vatan.BR;
import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.v2.extensions.TextViewKt;
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel;

/**
 * Binds a MediaOverviewModel to a document row: the file's type, relative date, name and size.
 */
public class V2RowMediaOverviewDocumentItemBindingImpl extends V2RowMediaOverviewDocumentItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public V2RowMediaOverviewDocumentItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root in 0 and the four text views in 1 to 4, all found by binding tags
        // since there is no id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private V2RowMediaOverviewDocumentItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The four text views are handed to the superclass in slot order 1 to 4.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout's binding tags on all five views; setRootTag then links the binding to
        // the root.
        this.mboundView0.setTag(null);
        this.rowMediaOverviewDocumentItemContentType.setTag(null);
        this.rowMediaOverviewDocumentItemDate.setTag(null);
        this.rowMediaOverviewDocumentItemFileName.setTag(null);
        this.rowMediaOverviewDocumentItemFileSize.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with bit 0x2; 0x2 & 0x3 = 2, so the next pass updates all
                // four texts.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Before the constructor's invalidateAll the field is all ones, so this is true from
            // the start.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the mediaOverviewModel id is handled; any other id returns false and leaves the
        // binding unchanged.
        if (BR.mediaOverviewModel == variableId) {
            setMediaOverviewModel((MediaOverviewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMediaOverviewModel(@Nullable MediaOverviewModel mediaOverviewModel) {
        this.mMediaOverviewModel = mediaOverviewModel;
        synchronized(this) {
            // ORing keeps a pending refresh: a model set right after construction gives 0x2 | 0x1
            // = 0x3, one pass.
            mDirtyFlags |= 0x1L;
        }
        // Fires the property change for this binding's listeners before the rebind that updates
        // the views.
        notifyPropertyChanged(BR.mediaOverviewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset under the lock; a setter during the pass sets a new bit and
            // schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so every step below uses the same model even if the setter
        // replaces the field during the pass.
        MediaOverviewModel mediaOverviewModel = mMediaOverviewModel;
        String mediaOverviewModelRelativeDate = null;
        DatabaseAttachment mediaOverviewModelAttachment = null;
        String mediaOverviewModelAttachmentFileName = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model the date and attachment stay null, and so does the file name.
                if (mediaOverviewModel != null) {
                    // read mediaOverviewModel.relativeDate
                    mediaOverviewModelRelativeDate = mediaOverviewModel.getRelativeDate();
                    // read mediaOverviewModel.attachment
                    mediaOverviewModelAttachment = mediaOverviewModel.getAttachment();
                }


                // A model whose attachment is null still supplies its date; only the file name
                // stays null.
                if (mediaOverviewModelAttachment != null) {
                    // read mediaOverviewModel.attachment.fileName
                    mediaOverviewModelAttachmentFileName = mediaOverviewModelAttachment.getFileName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            TextViewBindingAdapter.setText(this.rowMediaOverviewDocumentItemDate, mediaOverviewModelRelativeDate);
            // These two run even with a null model, so date and file name become null rather than
            // keeping the previous model's values.
            TextViewBindingAdapter.setText(this.rowMediaOverviewDocumentItemFileName, mediaOverviewModelAttachmentFileName);
            // The adapters take a non-null model; a row without one keeps empty texts.
            if (mediaOverviewModel != null) {
                TextViewKt.setFileTypeInMediaOverviewDocument(this.rowMediaOverviewDocumentItemContentType, mediaOverviewModel);
                TextViewKt.setFileSizeInMediaOverviewDocument(this.rowMediaOverviewDocumentItemFileSize, mediaOverviewModel);
            }
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mediaOverviewModel
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
