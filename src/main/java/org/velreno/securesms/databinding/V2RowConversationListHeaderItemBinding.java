/*
 * Base binding for a header row whose one bindable value is a thread id held in mThreadID. Callers
 * inflate the layout through the static methods and set the id through setThreadID, which a
 * concrete subclass implements.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowConversationListHeaderItemBinding extends ViewDataBinding {
    // variables
    public Long mThreadID;

    public V2RowConversationListHeaderItemBinding(Object _bindingComponent, View _root,
        int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public static V2RowConversationListHeaderItemBinding inflate(
        LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent and goes through the overload below.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static V2RowConversationListHeaderItemBinding inflate(
        LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
        Object component) {
        // Inflates the header row's layout resource and returns its binding, typed to this class.
        return ViewDataBinding.<V2RowConversationListHeaderItemBinding>inflateInternal(inflater, R.layout.v2_row_conversation_list_header_item, root, attachToRoot, component);
    }

    /**
     * The subclass decides how the id reaches the views and when they are rebound.
     */
    public abstract void setThreadID(java.lang.Long threadID);
}
