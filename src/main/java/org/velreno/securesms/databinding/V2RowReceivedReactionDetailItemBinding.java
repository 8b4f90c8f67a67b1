/*
 * Declares the binding for a received-reaction detail row that has three views, an avatar, an
 * emoji text view and a name text view, and one nullable ReceivedReactionDetailModel variable. The
 * concrete binding implements setReceivedReactionDetailModel, and the public field holds the last
 * model set, or null before that. Both inflate overloads go through inflateInternal with
 * v2_row_received_reaction_detail_item; the shorter one passes DataBindingUtil's default
 * component.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowReceivedReactionDetailItemBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final org.velreno.securesms.components.AvatarImageView rowReceivedReactionDetailRecipientAvatarImageView;
    @androidx.annotation.NonNull
    public final org.velreno.securesms.components.emoji.EmojiTextView rowReceivedReactionDetailRecipientEmojiTextView;
    @androidx.annotation.NonNull
    public final android.widget.TextView rowReceivedReactionDetailRecipientNameTextView;
    // variables
    @androidx.annotation.Nullable
    public org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionDetailModel mReceivedReactionDetailModel;

    /**
     * The three views are stored in parameter order: avatar, emoji text, then name. A caller that
     * reorders the two text views would get their fields swapped.
     */
    public V2RowReceivedReactionDetailItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , org.velreno.securesms.components.AvatarImageView rowReceivedReactionDetailRecipientAvatarImageView
        , org.velreno.securesms.components.emoji.EmojiTextView rowReceivedReactionDetailRecipientEmojiTextView
        , android.widget.TextView rowReceivedReactionDetailRecipientNameTextView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rowReceivedReactionDetailRecipientAvatarImageView = rowReceivedReactionDetailRecipientAvatarImageView;
        this.rowReceivedReactionDetailRecipientEmojiTextView = rowReceivedReactionDetailRecipientEmojiTextView;
        this.rowReceivedReactionDetailRecipientNameTextView = rowReceivedReactionDetailRecipientNameTextView;
    }

    /**
     * No getter is declared, so the model is read back through the public
     * mReceivedReactionDetailModel field.
     */
    public abstract void setReceivedReactionDetailModel(@androidx.annotation.Nullable org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionDetailModel receivedReactionDetailModel);


    @androidx.annotation.NonNull
    public static V2RowReceivedReactionDetailItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @androidx.annotation.NonNull
    public static V2RowReceivedReactionDetailItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (V2RowReceivedReactionDetailItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.v2_row_received_reaction_detail_item, root, attachToRoot, component);
    }
}
