/*
 * Base binding for the empty-inbox row, which takes two values: an archived-conversation count and
 * a thread count. It exposes the RelativeLayout that holds the archived section, and the subclass
 * shows or hides that section from the thread count. Callers inflate the row through the static
 * methods and then call the two abstract setters.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowConversationListInboxZeroItemBinding extends ViewDataBinding {
    // variables
    public Long mArchivedCount;
    public Integer mThreadCount;
    public final RelativeLayout v2RowConversationListInboxZeroItemArchivedLayout;

    /**
     * The archived layout is the only view with a public field; the other views of the row stay
     * inside the subclass.
     */
    public V2RowConversationListInboxZeroItemBinding(Object _bindingComponent, View _root,
        int _localFieldCount,
        RelativeLayout v2RowConversationListInboxZeroItemArchivedLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.v2RowConversationListInboxZeroItemArchivedLayout = v2RowConversationListInboxZeroItemArchivedLayout;
    }

    public static V2RowConversationListInboxZeroItemBinding inflate(
        LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent and goes through the overload below.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static V2RowConversationListInboxZeroItemBinding inflate(
        LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
        Object component) {
        // Inflates the empty-inbox row's layout resource and returns its binding, typed to this
        // class.
        return ViewDataBinding.<V2RowConversationListInboxZeroItemBinding>inflateInternal(inflater, R.layout.v2_row_conversation_list_inbox_zero_item, root, attachToRoot, component);
    }

    public abstract void setArchivedCount(java.lang.Long archivedCount);

    public abstract void setThreadCount(java.lang.Integer threadCount);
}
