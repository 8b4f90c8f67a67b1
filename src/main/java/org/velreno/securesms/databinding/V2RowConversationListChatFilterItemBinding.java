/*
 * Holds the views of a horizontally scrolling row of filter buttons (all, unread, favorites,
 * mention, groups, personal) inside a LinearLayout. Callers inflate it through the static inflate
 * methods, which hand the layout resource to the data-binding base class. That base class then
 * constructs a concrete subclass whose constructor supplies each view. The row declares no bound
 * variables, so a caller uses it only to reach these view fields.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowConversationListChatFilterItemBinding extends ViewDataBinding {
    public final Button allButton;
    public final LinearLayout chatFilter;
    public final Button favoritesButton;
    public final Button groupsButton;
    public final Button mentionButton;
    public final Button personalButton;
    public final HorizontalScrollView scrollView;
    public final Button unreadButton;

    /**
     * The view arguments come in name order, not layout order, so a subclass must pass each view
     * to its matching parameter.
     */
    public V2RowConversationListChatFilterItemBinding(Object _bindingComponent, View _root,
        int _localFieldCount, Button allButton, LinearLayout chatFilter,
        Button favoritesButton, Button groupsButton, Button mentionButton,
        Button personalButton, HorizontalScrollView scrollView, Button unreadButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.allButton = allButton;
        this.chatFilter = chatFilter;
        this.favoritesButton = favoritesButton;
        this.groupsButton = groupsButton;
        this.mentionButton = mentionButton;
        this.personalButton = personalButton;
        this.scrollView = scrollView;
        this.unreadButton = unreadButton;
    }

    public static V2RowConversationListChatFilterItemBinding inflate(
        LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent and goes through the overload below.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static V2RowConversationListChatFilterItemBinding inflate(
        LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
        Object component) {
        // inflateInternal inflates the row's layout resource and returns the binding for it, typed
        // to this class.
        return ViewDataBinding.<V2RowConversationListChatFilterItemBinding>inflateInternal(inflater, R.layout.v2_row_conversation_list_chat_filter_item, root, attachToRoot, component);
    }

}
