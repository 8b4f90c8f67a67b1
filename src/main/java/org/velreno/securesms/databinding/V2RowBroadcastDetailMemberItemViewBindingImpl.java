/*
 * Fills a broadcast member row from a BroadcastDetailModel: its recipient goes to the avatar
 * adapter and the recipient's short name to the name text. setBroadcastDetailModel stores the
 * model, sets dirty bit 1 and requests a rebind; invalidateAll sets bit 2. executeBindings copies
 * and clears the flags under the lock and updates both views when either bit is set.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.v2.extensions.AvatarImageViewKt;
import org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel;

/**
 * Binds one member row of the broadcast details: the member's avatar and name.
 */
public class V2RowBroadcastDetailMemberItemViewBindingImpl extends V2RowBroadcastDetailMemberItemViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // bit 0: broadcastDetailModel, bit 1: invalidate all
    public long mDirtyFlags = -1L;

    public V2RowBroadcastDetailMemberItemViewBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // 3 slots: 0 is the container, 1 the avatar and 2 the name.
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, sIncludes, sViewsWithIds));
    }

    public V2RowBroadcastDetailMemberItemViewBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // The slot order differs from the argument order: slot 1 (avatar) is passed first and slot
        // 0 (container) last.
        super(component, view, 0, (AvatarImageView) bindings[1], (TextView) bindings[2], (ConstraintLayout) bindings[0]);
        // Clears the layout's binding tags on the three views; the root gets the binding through
        // setRootTag instead.
        rowBroadcastDetailMemberItemImageView.setTag(null);
        rowBroadcastDetailMemberItemNameTextview.setTag(null);
        rowBroadcastListItemContainerConstraintLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 2 rather than ORing drops any earlier bits; 2 & 0x3 is nonzero, so the
            // next pass binds both views.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 5 is the only one handled and is the same id the setter passes to
        // notifyPropertyChanged; any other id returns false.
        if (5 == variableId) {
            setBroadcastDetailModel((BroadcastDetailModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setBroadcastDetailModel(@Nullable BroadcastDetailModel BroadcastDetailModel) {
        this.mBroadcastDetailModel = BroadcastDetailModel;
        synchronized (this) {
            // ORing keeps a pending full refresh: a model set right after construction gives 2 | 1
            // = 3, still a single pass.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No LiveData is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under the lock means a setter call during binding leaves a new bit
        // and schedules another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        BroadcastDetailModel broadcastDetailModel = mBroadcastDetailModel;
        Recipient recipient = null;
        String recipientName = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // read broadcastDetailModel.recipient and its short name
            recipient = broadcastDetailModel != null ? broadcastDetailModel.getRecipient() : null;
            recipientName = recipient != null ? recipient.toShortString() : null;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Same 0x3 test as above: bit 1 from the setter or bit 2 from invalidateAll both reach
            // these calls.
            AvatarImageViewKt.setAvatarInNewBroadcastItem(this.rowBroadcastDetailMemberItemImageView, recipient);
            TextViewBindingAdapter.setText(this.rowBroadcastDetailMemberItemNameTextview, recipientName);
        }
    }
}
