/*
 * Binds one Recipient to a conference participant row by setting the avatar and the caller name.
 * setRecipient stores the recipient, sets dirty bit 0x1 and requests a rebind; invalidateAll sets
 * bit 0x2. executeBindings takes a snapshot and clears the flags under the lock. If either bit is
 * set, it reads the display name using the root view's context, then applies the avatar and the
 * text.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2RowConferanceListItemViewBindingImpl extends V2RowConferanceListItemViewBinding {

    /**
     * No included sub-layouts.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The holder and the two buttons have no expressions, so they are found by ID in slots 3 to 5.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.call_log_detail_buttons_holder, 3);
        sViewsWithIds.put(R.id.call_log_detail_call_button, 4);
        sViewsWithIds.put(R.id.call_log_detail_video_call_button, 5);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public V2RowConferanceListItemViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, indices 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public V2RowConferanceListItemViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the base parameter order: avatar 1, holder 3, call button 4, caller 2,
        // video button 5.
        super(bindingComponent, root, 0
            , (org.velreno.securesms.components.AvatarImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageButton) bindings[5]
            );
        // Only the tag-located views, in slots 0 to 2, have their tags cleared.
        this.callLogDetailAvatar.setTag(null);
        this.callLogDetailCaller.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with the full-refresh bit.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 55 is the recipient variable ID; other IDs return false.
        if (55 == variableId) {
            setRecipient((org.velreno.securesms.recipients.Recipient) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRecipient(@Nullable org.velreno.securesms.recipients.Recipient Recipient) {
        this.mRecipient = Recipient;
        synchronized(this) {
            // Marks the recipient bit; executeBindings refreshes everything when this bit or the
            // full-refresh bit is set.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Stays null when no recipient is set, so the caller text is set to null.
        java.lang.String recipientDisplayName = null;
        synchronized(this) {
            // Atomic snapshot and clear, so a setter call during binding schedules a fresh pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.velreno.securesms.recipients.Recipient recipient = mRecipient;

        if ((dirtyFlags & 0x3L) != 0) {



                // The display name needs a Context, which comes from the root view.
                if (recipient != null) {
                    // read recipient.getDisplayName(getRoot().getContext())
                    recipientDisplayName = recipient.getDisplayName(getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The avatar setter receives the recipient as is, including null.
            org.velreno.securesms.v2.extensions.AvatarImageViewKt.setRecipientAvatarInCallLogDetail(this.callLogDetailAvatar, recipient);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.callLogDetailCaller, recipientDisplayName);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): recipient
        flag 1 (0x2L): null
    flag mapping end*/
}
