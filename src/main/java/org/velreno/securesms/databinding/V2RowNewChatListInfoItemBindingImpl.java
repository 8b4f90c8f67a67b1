/*
 * Copies the info message string straight into the row's text view. The setter, reached directly
 * or through setVariable with the matching id, stores the string, sets bit 0 and requests a
 * rebind. executeBindings takes and clears the flags under the lock, then writes the text when bit
 * 0 or the full-refresh bit 1 is set. The root and the text view are found by layout tags, with no
 * id lookup.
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
 * Binds the info row: the message itself.
 */
public class V2RowNewChatListInfoItemBindingImpl extends V2RowNewChatListInfoItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView mboundView1;
    // bit 0: infoMessage, bit 1: invalidate all
    public long mDirtyFlags = -1L;

    public V2RowNewChatListInfoItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // Two slots: root at 0, message view at 1.
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, sIncludes, sViewsWithIds));
    }

    public V2RowNewChatListInfoItemBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0);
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
            // Full refresh is bit 1 alone. The 0x3 mask below covers it, so the first pass after
            // construction writes the text, null included.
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
        // Any other id is refused with false.
        if (26 == variableId) {
            setInfoMessage((java.lang.String) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setInfoMessage(@Nullable java.lang.String InfoMessage) {
        this.mInfoMessage = InfoMessage;
        synchronized (this) {
            // Synchronized because executeBindings reads and clears the same field under the same
            // lock; an unguarded OR could lose a bit.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(26);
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
        java.lang.String infoMessage = mInfoMessage;
        java.lang.String text = null;

        // The model-backed rows call a getter here; this row uses the string as is, null included.
        if ((dirtyFlags & 0x3L) != 0) {
            // read infoMessage
            text = infoMessage;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, text);
        }
    }
}
