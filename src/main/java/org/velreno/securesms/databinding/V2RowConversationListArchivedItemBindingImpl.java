/*
 * Formats an archived-conversation count into the text of a single row. setArchivedCount stores
 * the count and sets dirty bit 0x1, invalidateAll sets bit 0x2, and both then ask the base binding
 * to rebind. executeBindings takes and clears the dirty bits under the object's lock and, if
 * either bit is set, writes the localized formatted string to the one bound TextView. The lock
 * guards only mDirtyFlags; mArchivedCount is written and read outside it.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.msb.vatan.R;

public class V2RowConversationListArchivedItemBindingImpl extends V2RowConversationListArchivedItemBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;
    // views
    public final TextView mboundView1;
    // variables
    public long mDirtyFlags = -1L;

    public V2RowConversationListArchivedItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count of 2 sizes the array that mapBindings fills: the other constructor reads the
        // root RelativeLayout at index 0 and the TextView at index 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public V2RowConversationListArchivedItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            );
        this.mboundView1 = (TextView) bindings[1];
        // Clears the binding tags the views carried once the views have been captured.
        this.mboundView1.setTag(null);
        this.v2RowConversationListArchivedItemMainLayout.setTag(null);
        setRootTag(root);
        // Marks the binding fully dirty, so the first pass writes the text even if no count has
        // been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough, because 0x2 on its own passes the 0x3
                // test in executeBindings.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 1 is the archivedCount id, the same one the setter passes to notifyPropertyChanged;
        // any other id returns false as not handled.
        if (1 == variableId) {
            // A value that is not a Long makes this cast throw ClassCastException.
            setArchivedCount((java.lang.Long) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setArchivedCount(java.lang.Long ArchivedCount) {
        this.mArchivedCount = ArchivedCount;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing the flags under the lock means a setter that runs during
            // this pass dirties the binding again for the next pass, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Long archivedCount = mArchivedCount;
        java.lang.String stringFormatArchivedConversationsDArchivedCount = null;

        // Bit 0x1 (count changed) or 0x2 (full invalidation) triggers formatting; a null count is
        // passed to String.format as is.
        if ((dirtyFlags & 0x3L) != 0) {



                    // read String.format(ConversationListItemAction_archived_conversations_d, archivedCount)
                    stringFormatArchivedConversationsDArchivedCount = java.lang.String.format(V2RowConversationListArchivedItemBindingImpl.this.mboundView1.getResources().getString(R.string.ConversationListItemAction_archived_conversations_d), archivedCount);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, stringFormatArchivedConversationsDArchivedCount);
        }
    }
    /* flag mapping
        flag 0 (0x1L): archivedCount
        flag 1 (0x2L): null
    flag mapping end*/
}
