/*
 * Puts the header string into the section header's text view, which is mapped by id into slot 1
 * beside the tagged root LinearLayout. setHeader stores the string and sets bit 0x1, and
 * invalidateAll sets 0x2. executeBindings copies and clears the flags under the lock, then sets
 * the text when either bit is set.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.msb.vatan.R;

/**
 * Binds the media overview section header: the header variable is the text of its text view.
 * Dirty bits: 0x1 header, 0x2 full refresh.
 */
public class V2RowMediaOverviewHeaderItemBindingImpl extends V2RowMediaOverviewHeaderItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Lets mapBindings place the header text view into slot 1 by its id.
        sViewsWithIds.put(R.id.row_media_overview_header_text, 1);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    /**
     * -1 sets all bits, so pending work is reported until the constructor's invalidateAll and the
     * first pass.
     */
    public long mDirtyFlags = -1L;

    public V2RowMediaOverviewHeaderItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // Two slots: the root and the id-mapped text view.
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, sIncludes, sViewsWithIds));
    }

    public V2RowMediaOverviewHeaderItemBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0
            , (android.widget.TextView) bindings[1]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's binding tag; setRootTag then ties the binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any earlier bits; 0x2 & 0x3 is nonzero, so the next pass sets the text.
            mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // 25 is BR.header.
        if (25 == variableId) {
            // The cast takes null, which later becomes null text; any non-String value throws
            // ClassCastException.
            setHeader((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setHeader(@Nullable java.lang.String Header) {
        this.mHeader = Header;
        synchronized (this) {
            // ORing with a pending 0x2 gives 0x3, still a single pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and reset under the lock; a setHeader call during the pass sets a new bit
            // and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        java.lang.String header = mHeader;
        if ((dirtyFlags & 0x3L) != 0) {
            // A null header gives the text view null text.
            TextViewBindingAdapter.setText(this.rowMediaOverviewHeaderText, header);
        }
    }
}
