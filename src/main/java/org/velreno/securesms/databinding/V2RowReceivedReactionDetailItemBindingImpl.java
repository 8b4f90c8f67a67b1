/*
 * Fills one row with the reaction's recipient and emoji from a ReceivedReactionDetailModel.
 * setReceivedReactionDetailModel stores the model, sets bit 0x1 and requests a rebind.
 * executeBindings takes and clears the bits under the lock, reads the recipient and emoji, and
 * writes all three views. The one recipient value feeds both the avatar helper and the name
 * helper. The constructor maps four views and calls invalidateAll, so a first pass is always owed.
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
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.emoji.EmojiTextView;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.v2.extensions.AvatarImageViewKt;
import org.velreno.securesms.v2.extensions.TextViewKt;
import org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionDetailModel;

/**
 * Binds a ReceivedReactionDetailModel to a row of the received reactions sheet: who reacted
 * (avatar and name, \"you\" for the user) and with which emoji.
 */
public class V2RowReceivedReactionDetailItemBindingImpl extends V2RowReceivedReactionDetailItemBinding {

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

    public V2RowReceivedReactionDetailItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root LinearLayout, then the avatar, the emoji text and the name
        // text. All are located by binding tag, because both lookup tables are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private V2RowReceivedReactionDetailItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are counted, and the three child views go to the superclass fields
        // that executeBindings writes.
        super(bindingComponent, root, 0
            , (AvatarImageView) bindings[1]
            , (EmojiTextView) bindings[2]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // The tags only let mapBindings find the views, so each is cleared once the view is held
        // in a field.
        this.mboundView0.setTag(null);
        this.rowReceivedReactionDetailRecipientAvatarImageView.setTag(null);
        this.rowReceivedReactionDetailRecipientEmojiTextView.setTag(null);
        this.rowReceivedReactionDetailRecipientNameTextView.setTag(null);
        // Keeps this binding on the root so it can be recovered from the view.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces whatever bits were set with 0x2, which is not tied to the model but
                // lies inside the 0x3 mask, so a full pass follows.
                mDirtyFlags = 0x2L;
        }
        // Defers executeBindings, so repeated setter calls before the next frame are merged into
        // one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Nonzero flags, the all-ones initial value among them, mean the views do not yet
                // show the current model.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false and changes nothing. A non-model value here fails at the
        // cast.
        if (BR.receivedReactionDetailModel == variableId) {
            setReceivedReactionDetailModel((ReceivedReactionDetailModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setReceivedReactionDetailModel(@Nullable ReceivedReactionDetailModel receivedReactionDetailModel) {
        this.mReceivedReactionDetailModel = receivedReactionDetailModel;
        synchronized(this) {
            // Bit 0x1 is set even when the same model object is passed again, because the value is
            // not compared.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.receivedReactionDetailModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a change inside the model after it was set does not reach the
        // views until the model is set again.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and resetting together under the lock keeps a concurrent setter's bit from being
        // wiped out before it is seen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ReceivedReactionDetailModel receivedReactionDetailModel = mReceivedReactionDetailModel;
        Recipient receivedReactionDetailModelRecipient = null;
        String receivedReactionDetailModelEmoji = null;

        // Both bits are in the 0x3 mask, so either a model change or invalidateAll (0x2 & 0x3 = 2)
        // reaches this block.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model the recipient and emoji stay null, and those nulls are still
                // passed to all three helpers below.
                if (receivedReactionDetailModel != null) {
                    // read receivedReactionDetailModel.recipient
                    receivedReactionDetailModelRecipient = receivedReactionDetailModel.getRecipient();
                    // read receivedReactionDetailModel.emoji
                    receivedReactionDetailModelEmoji = receivedReactionDetailModel.getEmoji();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            AvatarImageViewKt.setRecipientAvatarInConversationList(this.rowReceivedReactionDetailRecipientAvatarImageView, receivedReactionDetailModelRecipient);
            // TextViewBindingAdapter.setText skips the assignment when the text is unchanged, so
            // rebinding an equal emoji does not reset the view.
            TextViewBindingAdapter.setText(this.rowReceivedReactionDetailRecipientEmojiTextView, receivedReactionDetailModelEmoji);
            // The name helper receives the same Recipient as the avatar, so picture and name
            // always come from one read.
            TextViewKt.setReactionRecipientName(this.rowReceivedReactionDetailRecipientNameTextView, receivedReactionDetailModelRecipient);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): receivedReactionDetailModel
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
