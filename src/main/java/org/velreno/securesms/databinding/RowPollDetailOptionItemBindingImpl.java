/*
 * Fills a poll voter row from two bindable values, a date string and a Recipient. Each setter
 * stores its value, sets one dirty bit and asks for a rebind. executeBindings later copies and
 * clears the bits, then updates only the views whose bits were set. mDirtyFlags is the state that
 * the setters, invalidateAll, hasPendingBindings and executeBindings share, and each of them
 * touches it inside synchronized(this).
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;

/**
 * Concrete binding for row_poll_detail_option_item: the recipient goes into the avatar and the
 * name, the date into the timestamp.
 */
public class RowPollDetailOptionItemBindingImpl extends RowPollDetailOptionItemBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each child ID to its slot in the bindings array. Slot 0 is the root, so three IDs
        // need an array of 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.row_poll_detail_option_recipient_avatar_view, 1);
        sViewsWithIds.put(R.id.row_poll_detail_option_recipient_text_view, 2);
        sViewsWithIds.put(R.id.row_poll_detail_option_timestamp_text_view, 3);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    public RowPollDetailOptionItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns the views in the slots that
        // sViewsWithIds gives.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public RowPollDetailOptionItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the order the superclass constructor declares its views: avatar,
        // name, then timestamp.
        super(bindingComponent, root, 0
            , (org.velreno.securesms.components.AvatarImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared and this binding is stored on the root. invalidateAll then
        // schedules the first executeBindings, so the views get their initial values.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the all-bit. It appears in both masks that executeBindings tests, so the
                // next pass refreshes every view.
                mDirtyFlags = 0x4L;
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
        // The value is cast to String, so an object of another type throws ClassCastException. An
        // unknown ID leaves the binding unchanged and returns false.
        if (org.msb.vatan.BR.date == variableId) {
            setDate((java.lang.String) variable);
        }
        else if (org.msb.vatan.BR.recipient == variableId) {
            setRecipient((org.velreno.securesms.recipients.Recipient) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDate(@Nullable java.lang.String Date) {
        this.mDate = Date;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(org.msb.vatan.BR.date);
        super.requestRebind();
    }
    public void setRecipient(@Nullable org.velreno.securesms.recipients.Recipient Recipient) {
        this.mRecipient = Recipient;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(org.msb.vatan.BR.recipient);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A setter that runs during this pass
            // therefore sets fresh bits and triggers another pass, and its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String date = mDate;
        org.velreno.securesms.recipients.Recipient recipient = mRecipient;
        java.lang.String recipientToShortString = null;

        // 0x6 is recipient (0x2) or all (0x4). Example: after only setDate, dirtyFlags is 0x1. 0x1
        // & 0x6 is 0, so the recipient views are left alone, while 0x1 & 0x5 is 1, so the
        // timestamp is updated.
        if ((dirtyFlags & 0x6L) != 0) {
                // With a null recipient the short name stays null, and that null is written to the
                // name view.
                if (recipient != null) {
                    // read recipient.toShortString()
                    recipientToShortString = recipient.toShortString();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rowPollDetailOptionTimestampTextView, date);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.rowPollDetailOptionRecipientAvatarView.setAvatarWithSelfProfileImage(recipient, true);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rowPollDetailOptionRecipientTextView, recipientToShortString);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): date
        flag 1 (0x2L): recipient
        flag 2 (0x4L): null
    flag mapping end*/
}
