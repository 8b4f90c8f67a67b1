/*
 * Declares the binding for an emoji display row that has no mapped child views, only two nullable
 * variables: a Drawable and an emoji String. The concrete binding supplies the abstract setters.
 * The class has no getters, so the public fields mDrawable and mEmoji are the only way to read the
 * values back. Both inflate overloads load v2_row_react_with_any_emoji_display_item through
 * inflateInternal; the shorter form uses DataBindingUtil's default component.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowReactWithAnyEmojiDisplayItemBinding extends androidx.databinding.ViewDataBinding {

    // variables
    @androidx.annotation.Nullable
    public android.graphics.drawable.Drawable mDrawable;
    @androidx.annotation.Nullable
    public java.lang.String mEmoji;

    /**
     * Takes no view parameters because this row exposes no child views as fields.
     */
    public V2RowReactWithAnyEmojiDisplayItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setDrawable(@androidx.annotation.Nullable android.graphics.drawable.Drawable drawable);

    public abstract void setEmoji(@androidx.annotation.Nullable java.lang.String emoji);


    @androidx.annotation.NonNull
    public static V2RowReactWithAnyEmojiDisplayItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @androidx.annotation.NonNull
    public static V2RowReactWithAnyEmojiDisplayItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (V2RowReactWithAnyEmojiDisplayItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.v2_row_react_with_any_emoji_display_item, root, attachToRoot, component);
    }
}
