/*
 * Declares the binding for a reaction-picker row that has two RecyclerViews, one for last-used
 * items and one for this message's items. It also holds two nullable variables: an
 * EmojiSelectionListener and a ReactWithAnyEmojiPageModel. The concrete binding implements both
 * abstract setters, and the fields hold whatever was last set, or null before that. Both inflate
 * overloads resolve to inflateInternal with v2_row_react_with_any_emoji_dual_block_item; the
 * shorter form passes DataBindingUtil's default component.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowReactWithAnyEmojiDualBlockItemBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView rowReactWithAnyEmojiDualBlockLastUsedItemsRecyclerView;
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView rowReactWithAnyEmojiDualBlockThisMessageItemsRecyclerView;
    // variables
    @androidx.annotation.Nullable
    public org.velreno.securesms.components.emoji.EmojiPageView.EmojiSelectionListener mEmojiEventListener;
    @androidx.annotation.Nullable
    public org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiPageModel mReactWithAnyEmojiPageModel;

    /**
     * The two lists are assigned in parameter order, so swapping the arguments swaps which field
     * refers to which RecyclerView.
     */
    public V2RowReactWithAnyEmojiDualBlockItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.recyclerview.widget.RecyclerView rowReactWithAnyEmojiDualBlockLastUsedItemsRecyclerView
        , androidx.recyclerview.widget.RecyclerView rowReactWithAnyEmojiDualBlockThisMessageItemsRecyclerView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rowReactWithAnyEmojiDualBlockLastUsedItemsRecyclerView = rowReactWithAnyEmojiDualBlockLastUsedItemsRecyclerView;
        this.rowReactWithAnyEmojiDualBlockThisMessageItemsRecyclerView = rowReactWithAnyEmojiDualBlockThisMessageItemsRecyclerView;
    }

    public abstract void setEmojiEventListener(@androidx.annotation.Nullable org.velreno.securesms.components.emoji.EmojiPageView.EmojiSelectionListener emojiEventListener);

    public abstract void setReactWithAnyEmojiPageModel(@androidx.annotation.Nullable org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiPageModel reactWithAnyEmojiPageModel);


    /**
     * Delegates to the four-argument overload with the default component, so both paths create the
     * same layout.
     */
    @androidx.annotation.NonNull
    public static V2RowReactWithAnyEmojiDualBlockItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Kept for callers that pass an explicit binding component; the three-argument form calls it
     * with the default component.
     */
    @Deprecated
    @androidx.annotation.NonNull
    public static V2RowReactWithAnyEmojiDualBlockItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (V2RowReactWithAnyEmojiDualBlockItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.v2_row_react_with_any_emoji_dual_block_item, root, attachToRoot, component);
    }
}
