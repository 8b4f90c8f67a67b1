/*
 * Declares the binding for a reaction-picker row that has a single RecyclerView and two nullable
 * variables: an EmojiSelectionListener and an EmojiPageModel. The concrete binding implements the
 * abstract setters, and the public fields keep the last values set, or null before any set. Both
 * inflate overloads reach inflateInternal with v2_row_react_with_any_emoji_single_block_item; the
 * three-argument form supplies DataBindingUtil's default component.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowReactWithAnyEmojiSingleBlockItemBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView rowReactWithAnyEmojiSingleBlockItemsRecyclerView;
    // variables
    @androidx.annotation.Nullable
    public org.velreno.securesms.components.emoji.EmojiPageView.EmojiSelectionListener mEmojiEventListener;
    @androidx.annotation.Nullable
    public org.velreno.securesms.components.emoji.EmojiPageModel mEmojiPageModel;

    /**
     * The RecyclerView is handed in by the concrete binding's constructor and kept final, so it
     * stays the same view for this binding's lifetime.
     */
    public V2RowReactWithAnyEmojiSingleBlockItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.recyclerview.widget.RecyclerView rowReactWithAnyEmojiSingleBlockItemsRecyclerView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rowReactWithAnyEmojiSingleBlockItemsRecyclerView = rowReactWithAnyEmojiSingleBlockItemsRecyclerView;
    }

    /**
     * Unlike the dual-block row, this row takes a plain EmojiPageModel rather than a
     * ReactWithAnyEmojiPageModel.
     */
    public abstract void setEmojiEventListener(@androidx.annotation.Nullable org.velreno.securesms.components.emoji.EmojiPageView.EmojiSelectionListener emojiEventListener);

    public abstract void setEmojiPageModel(@androidx.annotation.Nullable org.velreno.securesms.components.emoji.EmojiPageModel emojiPageModel);


    @androidx.annotation.NonNull
    public static V2RowReactWithAnyEmojiSingleBlockItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @androidx.annotation.NonNull
    public static V2RowReactWithAnyEmojiSingleBlockItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (V2RowReactWithAnyEmojiSingleBlockItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.v2_row_react_with_any_emoji_single_block_item, root, attachToRoot, component);
    }
}
