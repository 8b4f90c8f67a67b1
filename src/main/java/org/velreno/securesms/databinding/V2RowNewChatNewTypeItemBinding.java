/*
 * Declares the binding for a new-chat row of another type. It holds the avatar view and two
 * nullable variables, a NewChatNewTypeModel and a Recipient. The concrete binding implements the
 * abstract setters for both. The getters return the last value set, or null before any set. Both
 * inflate overloads end in inflateInternal with the v2_row_new_chat_new_type_item layout; the
 * three-argument form passes DataBindingUtil's default component.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowNewChatNewTypeItemBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final org.velreno.securesms.components.AvatarImageView v2RowNewChatListItemNewTypeAvatarImageView;
    // variables
    @androidx.annotation.Nullable
    public org.velreno.securesms.v2.scenes.new_chat.NewChatNewTypeModel mNewChatNewTypeModel;
    @androidx.annotation.Nullable
    public org.velreno.securesms.recipients.Recipient mRecipient;

    /**
     * _localFieldCount is the number of observable fields the subclass tracks; the implementation
     * in this package passes 0.
     */
    public V2RowNewChatNewTypeItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , org.velreno.securesms.components.AvatarImageView v2RowNewChatListItemNewTypeAvatarImageView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.v2RowNewChatListItemNewTypeAvatarImageView = v2RowNewChatListItemNewTypeAvatarImageView;
    }

    public abstract void setNewChatNewTypeModel(@androidx.annotation.Nullable org.velreno.securesms.v2.scenes.new_chat.NewChatNewTypeModel newChatNewTypeModel);

    public abstract void setRecipient(@androidx.annotation.Nullable org.velreno.securesms.recipients.Recipient recipient);

    @androidx.annotation.Nullable
    public org.velreno.securesms.v2.scenes.new_chat.NewChatNewTypeModel getNewChatNewTypeModel() {
        return mNewChatNewTypeModel;
    }

    @androidx.annotation.Nullable
    public org.velreno.securesms.recipients.Recipient getRecipient() {
        return mRecipient;
    }


    @androidx.annotation.NonNull
    public static V2RowNewChatNewTypeItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * The three-argument inflate delegates here; the component argument is passed on unchanged.
     */
    @Deprecated
    @androidx.annotation.NonNull
    public static V2RowNewChatNewTypeItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (V2RowNewChatNewTypeItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.v2_row_new_chat_new_type_item, root, attachToRoot, component);
    }
}
