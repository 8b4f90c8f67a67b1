/*
 * Concrete binding for the chat-filter row. It maps seven layout ids to array slots 1 to 7, and
 * the scroll view root takes slot 0. Each view is passed to the superclass constructor, and the
 * binding is then marked dirty. No value is bound to any view, so executeBindings only clears the
 * dirty flags.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2RowConversationListChatFilterItemBindingImpl extends V2RowConversationListChatFilterItemBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array; the root is not listed because it always takes
     * slot 0.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chat_filter, 1);
        sViewsWithIds.put(R.id.all_button, 2);
        sViewsWithIds.put(R.id.unread_button, 3);
        sViewsWithIds.put(R.id.favorites_button, 4);
        sViewsWithIds.put(R.id.mention_button, 5);
        sViewsWithIds.put(R.id.groups_button, 6);
        sViewsWithIds.put(R.id.personal_button, 7);
    }
    // variables
    public long mDirtyFlags = -1L;

    public V2RowConversationListChatFilterItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size of 8 is the seven id-mapped views plus the root at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public V2RowConversationListChatFilterItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the superclass's parameter order, not in slot order: slot 2 is the
        // all button, slot 1 the filter LinearLayout, and slot 0 the HorizontalScrollView root.
        super(bindingComponent, root, 0
            , (Button) bindings[2]
            , (LinearLayout) bindings[1]
            , (Button) bindings[4]
            , (Button) bindings[6]
            , (Button) bindings[5]
            , (Button) bindings[7]
            , (HorizontalScrollView) bindings[0]
            , (Button) bindings[3]
            );
        // Only the root had a binding tag to clear; the other views were found by id.
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because no variable has a dirty bit of its own.
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing the flags is all a pass does, and it makes hasPendingBindings return false
        // afterwards.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
