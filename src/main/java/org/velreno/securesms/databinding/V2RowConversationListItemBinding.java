/*
 * Base binding for a conversation list row that is bound to one ConversationListModel. The row has
 * a FrameLayout container, a media ImageView and two AvatarImageView fields for the recipient
 * avatar. Callers inflate the row through the static methods and pass the model to
 * setConversationListItem, whose subclass implementation decides how each view shows that model.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel;

public abstract class V2RowConversationListItemBinding extends ViewDataBinding {
    // variables
    public ConversationListModel mConversationListItem;
    public final FrameLayout v2RowConversationListItemMainLayout;
    public final ImageView v2RowConversationListItemMediaImage;
    public final AvatarImageView v2RowConversationListItemRecipientAvatarImageView;
    public final AvatarImageView v2RowConversationListItemRecipientAvatarImageViewDuplicate;

    /**
     * The subclass supplies all four views already found in the inflated layout; this constructor
     * only stores them, in the parameter order shown.
     */
    public V2RowConversationListItemBinding(Object _bindingComponent, View _root,
        int _localFieldCount, FrameLayout v2RowConversationListItemMainLayout,
        ImageView v2RowConversationListItemMediaImage,
        AvatarImageView v2RowConversationListItemRecipientAvatarImageView,
        AvatarImageView v2RowConversationListItemRecipientAvatarImageViewDuplicate) {
        super(_bindingComponent, _root, _localFieldCount);
        this.v2RowConversationListItemMainLayout = v2RowConversationListItemMainLayout;
        this.v2RowConversationListItemMediaImage = v2RowConversationListItemMediaImage;
        this.v2RowConversationListItemRecipientAvatarImageView = v2RowConversationListItemRecipientAvatarImageView;
        this.v2RowConversationListItemRecipientAvatarImageViewDuplicate = v2RowConversationListItemRecipientAvatarImageViewDuplicate;
    }

    public static V2RowConversationListItemBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent and goes through the overload below.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static V2RowConversationListItemBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot, Object component) {
        // Inflates the conversation row's layout resource and returns its binding, typed to this
        // class.
        return ViewDataBinding.<V2RowConversationListItemBinding>inflateInternal(inflater, R.layout.v2_row_conversation_list_item, root, attachToRoot, component);
    }

    /**
     * The subclass stores the model and decides which views are redrawn from it.
     */
    public abstract void setConversationListItem(
        ConversationListModel conversationListItem);
}
