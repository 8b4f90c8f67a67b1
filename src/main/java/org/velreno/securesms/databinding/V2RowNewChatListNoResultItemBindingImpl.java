/*
 * Shows a sentence built from a string resource and the searched text. Setting the search text,
 * directly or through setVariable with the matching id, stores it, raises bit 0 and requests a
 * rebind. executeBindings snapshots and clears the flags under the lock. When bit 0 or the
 * full-refresh bit 1 is set, it formats the resource with the text and writes the result. The
 * resource is read from the text view's own Resources, so it follows that view's configuration.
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
 * Binds the no-result row: a sentence naming the searched text.
 */
public class V2RowNewChatListNoResultItemBindingImpl extends V2RowNewChatListNoResultItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView mboundView1;
    // bit 0: searchText, bit 1: invalidate all
    public long mDirtyFlags = -1L;

    public V2RowNewChatListNoResultItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // Two slots: root at 0, sentence view at 1.
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, sIncludes, sViewsWithIds));
    }

    public V2RowNewChatListNoResultItemBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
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
            // 2 is the full-refresh bit alone, which the 0x3 mask below accepts.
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
        // Only this id is accepted; it matches the id the setter notifies.
        if (57 == variableId) {
            setSearchText((java.lang.String) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setSearchText(@Nullable java.lang.String SearchText) {
        this.mSearchText = SearchText;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(57);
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
        java.lang.String searchText = mSearchText;
        java.lang.String text = null;

        // A null search text is replaced before formatting, so getString always receives a
        // non-null argument. Example: after setSearchText(null) the flags are 0x1, which passes
        // the mask, and the sentence is still built.
        if ((dirtyFlags & 0x3L) != 0) {
            // @string/NewChatFragment__no_result_for with searchText
            text = mboundView1.getResources().getString(R.string.NewChatFragment__no_result_for, searchText != null ? searchText : "");
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The formatted sentence is written on every pass that reaches this test, whether or
            // not it changed.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, text);
        }
    }
}
