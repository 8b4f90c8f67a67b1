/*
 * Binds two values to the empty-inbox row. The archived count becomes formatted text, and the
 * thread count sets the visibility of the archived section. Each setter stores its value, sets its
 * own dirty bit (0x1 for the count, 0x2 for threads) and asks for a rebind, while invalidateAll
 * sets 0x4. executeBindings copies and clears the bits under the lock, then recomputes and writes
 * only the outputs whose inputs changed. Masks 0x5 and 0x6 each include 0x4, so a full
 * invalidation refreshes both outputs.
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

public class V2RowConversationListInboxZeroItemBindingImpl extends V2RowConversationListInboxZeroItemBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        // With no id map, all three views are found through their binding tags.
        sViewsWithIds = null;
    }
    // views
    public final RelativeLayout mboundView0;
    public final TextView mboundView2;
    // variables
    public long mDirtyFlags = -1L;

    public V2RowConversationListInboxZeroItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size of 3 covers the root at slot 0, the archived layout at slot 1 and the TextView
        // at slot 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public V2RowConversationListInboxZeroItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[1]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the binding tags the views carried once they have been captured.
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.v2RowConversationListInboxZeroItemArchivedLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 passes both the 0x5 and the 0x6 test, so the first pass writes both the text
                // and the visibility.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Ids 1 and 60 match the ids the two setters pass to notifyPropertyChanged; any other id
        // returns false.
        if (1 == variableId) {
            setArchivedCount((java.lang.Long) variable);
        }
        else if (60 == variableId) {
            // A value that is not an Integer makes this cast throw ClassCastException.
            setThreadCount((java.lang.Integer) variable);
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
    public void setThreadCount(java.lang.Integer ThreadCount) {
        this.mThreadCount = ThreadCount;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(60);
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
            // this pass dirties the binding again for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Long archivedCount = mArchivedCount;
        java.lang.Integer threadCount = mThreadCount;
        java.lang.String stringFormatArchivedConversationsDArchivedCount = null;
        boolean lessThanIntegerThreadCount1 = false;
        int archivedLayoutVisibility = 0;

        // Runs when the count changed (0x1) or on a full invalidation (0x4); a null count is
        // passed to String.format as is.
        if ((dirtyFlags & 0x5L) != 0) {



                    // read String.format(ConversationListItemAction_archived_conversations_d, archivedCount)
                    stringFormatArchivedConversationsDArchivedCount = java.lang.String.format(V2RowConversationListInboxZeroItemBindingImpl.this.mboundView2.getResources().getString(R.string.ConversationListItemAction_archived_conversations_d), archivedCount);
        }
        // Runs when the thread count changed (0x2) or on a full invalidation (0x4).
        if ((dirtyFlags & 0x6L) != 0) {



                // read ThreadCount <= 1
                lessThanIntegerThreadCount1 = (ViewDataBinding.safeUnbox(threadCount) <= 1);
            // Bits 0x8 and 0x10 are set only in the local copy, and nothing later in this method
            // reads them.
            if((dirtyFlags & 0x6L) != 0) {
                if(lessThanIntegerThreadCount1) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read (ThreadCount <= 1) ? View.VISIBLE : View.GONE
                archivedLayoutVisibility = ((lessThanIntegerThreadCount1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, stringFormatArchivedConversationsDArchivedCount);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // Only this path writes the visibility, so the section keeps its last state until the
            // thread count changes or the binding is invalidated.
            this.v2RowConversationListInboxZeroItemArchivedLayout.setVisibility(archivedLayoutVisibility);
        }
    }
    /* flag mapping
        flag 0 (0x1L): archivedCount
        flag 1 (0x2L): threadCount
        flag 2 (0x4L): null
        flag 3 (0x8L): ThreadCount <= 1
        flag 4 (0x10L): ThreadCount > 1
    flag mapping end*/
}
