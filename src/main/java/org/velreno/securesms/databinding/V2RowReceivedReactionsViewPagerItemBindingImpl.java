/*
 * Fills one page with the list of reaction details carried by a ReceivedReactionModel.
 * setReceivedReactionModel stores the model, sets bit 0x1 and requests a rebind. executeBindings
 * snapshots and clears the bits under the lock, reads the model's reactionDetailList and passes it
 * to the receivedReactionDetailRecycler helper. The constructor calls invalidateAll, so the helper
 * runs on the first pass even when no model has been set.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.msb.vatan.BR;
import org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionDetailModel;
import org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel;
import org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionViewPagerAdapterKt;

/**
 * Binds a ReceivedReactionModel to a page of the received reactions sheet: the list of who
 * reacted with the page's emoji (every reaction on the first page).
 */
public class V2RowReceivedReactionsViewPagerItemBindingImpl extends V2RowReceivedReactionsViewPagerItemBinding {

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

    public V2RowReceivedReactionsViewPagerItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots are filled by tag: 0 is the root LinearLayout and 1 is the list view, since no
        // ids or includes are listed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private V2RowReceivedReactionsViewPagerItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked. The RecyclerView becomes the superclass
        // field used in executeBindings.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The tag was only a marker for mapBindings, so it is cleared once the view is stored.
        this.rowReceivedReactionsRecyclerView.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2, which stands for no variable but falls within the 0x3 mask,
                // so the next pass rebinds the list.
                mDirtyFlags = 0x2L;
        }
        // Schedules rather than runs the pass, so the adapter helper runs at most once per batch
        // of changes.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit, including the all-ones start value, means the list view is behind the
            // model.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than the model's returns false, which tells the caller the variable is not
        // part of this layout.
        if (BR.receivedReactionModel == variableId) {
            setReceivedReactionModel((ReceivedReactionModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setReceivedReactionModel(@Nullable ReceivedReactionModel receivedReactionModel) {
        this.mReceivedReactionModel = receivedReactionModel;
        synchronized(this) {
            // Bit 0x1 is raised without comparing with the previous model, so passing the same
            // model again still rebinds the list.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.receivedReactionModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so only a new call to the setter refreshes the page.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under one lock lets a setter that runs during the pass
        // schedule a further pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ReceivedReactionModel receivedReactionModel = mReceivedReactionModel;
        List<ReceivedReactionDetailModel> receivedReactionModelReactionDetailList = null;

        // For example, after invalidateAll the flags are 0x2, and 0x2 & 0x3 = 2, so the list is
        // read again.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves the list null.
                if (receivedReactionModel != null) {
                    // read receivedReactionModel.reactionDetailList
                    receivedReactionModelReactionDetailList = receivedReactionModel.getReactionDetailList();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            ReceivedReactionViewPagerAdapterKt.receivedReactionDetailRecycler(this.rowReceivedReactionsRecyclerView, receivedReactionModelReactionDetailList);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): receivedReactionModel
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
