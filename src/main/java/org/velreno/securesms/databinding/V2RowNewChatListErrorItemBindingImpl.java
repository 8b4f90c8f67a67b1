/*
 * Shows the error model's message in the row's text view. Setting the model, directly or through
 * setVariable with the matching id, stores it, raises its dirty bit and asks for a rebind.
 * executeBindings later reads the flags under the lock, clears them, and writes the message if the
 * model bit or the full-refresh bit is set. The retry view is only mapped so the base class can
 * expose it; nothing is bound to it.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * Binds the error row: the model's message; the retry button is mapped by id.
 */
public class V2RowNewChatListErrorItemBindingImpl extends V2RowNewChatListErrorItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 2 holds the retry view. Slot 1, the message view, is found through its layout tag
        // rather than an id.
        sViewsWithIds.put(R.id.v2_row_new_chat_list_error_item_retry_text_view, 2);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView mboundView1;
    // bit 0: newChatErrorItem, bit 1: invalidate all
    public long mDirtyFlags = -1L;

    public V2RowNewChatListErrorItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // Three slots, matching the casts in the next constructor: root at 0, message text at 1,
        // retry view at 2.
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, sIncludes, sViewsWithIds));
    }

    public V2RowNewChatListErrorItemBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0, (android.widget.TextView) bindings[2]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the full-refresh bit. On its own it still passes the 0x3 mask in
            // executeBindings, so the message is written even if no model was ever set.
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
        // Returning false for any other id tells the caller the variable does not belong to this
        // layout.
        if (40 == variableId) {
            setNewChatErrorItem((org.velreno.securesms.v2.scenes.new_chat.NewChatErrorModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setNewChatErrorItem(@Nullable org.velreno.securesms.v2.scenes.new_chat.NewChatErrorModel NewChatErrorItem) {
        this.mNewChatErrorItem = NewChatErrorItem;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        // Notifies property observers with the same id that setVariable accepts, before the rebind
        // is scheduled.
        notifyPropertyChanged(40);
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        org.velreno.securesms.v2.scenes.new_chat.NewChatErrorModel newChatErrorItem = mNewChatErrorItem;
        java.lang.String text = null;

        // Example: after setNewChatErrorItem alone the flags are 0x1, and 0x1 & 0x3 is nonzero, so
        // the message is read. A null model gives null text.
        if ((dirtyFlags & 0x3L) != 0) {
            // read newChatErrorItem.error
            text = newChatErrorItem != null ? newChatErrorItem.getError() : null;
        }
        // Same test as above. The text goes to the adapter even when it is null, so a cleared
        // model is passed on as null.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, text);
        }
    }
}
