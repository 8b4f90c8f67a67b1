/*
 * Declares the typed view of one recipient row: its first-letter text view, its avatar view and
 * the bindable chat model. A concrete binding supplies both views to the constructor and
 * implements the model setter. Callers get an instance by inflating the row's layout, with or
 * without a parent, or by binding a view already inflated from it.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.v2.scenes.new_chat.NewChatModel;

/**
 * Binding for v2_row_new_chat_list_recipient_item: the avatar and first-letter views of one new
 * chat row and its NewChatModel.
 */
public abstract class V2RowNewChatListRecipientItemBinding extends ViewDataBinding {
  /**
   * Final and non-null once constructed; set from the view the subclass passes in.
   */
  @NonNull
  public final TextView v2RowNewChatListItemFirstLetterTextView;

  @NonNull
  public final AvatarImageView v2RowNewChatListItemRecipientAvatarImageView;

  /**
   * Protected here, so callers read it through getNewChatItem and change it only through the
   * setter.
   */
  @Bindable
  protected NewChatModel mNewChatItem;

  /**
   * Protected, so only subclasses create instances. The base fields are set before any subclass
   * code runs.
   */
  protected V2RowNewChatListRecipientItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView v2RowNewChatListItemFirstLetterTextView,
      AvatarImageView v2RowNewChatListItemRecipientAvatarImageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2RowNewChatListItemFirstLetterTextView = v2RowNewChatListItemFirstLetterTextView;
    this.v2RowNewChatListItemRecipientAvatarImageView = v2RowNewChatListItemRecipientAvatarImageView;
  }

  /**
   * Null is allowed. How the model reaches the two views is up to the implementation.
   */
  public abstract void setNewChatItem(@Nullable NewChatModel newChatItem);

  @Nullable
  public NewChatModel getNewChatItem() {
    return mNewChatItem;
  }

  @NonNull
  public static V2RowNewChatListRecipientItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowNewChatListRecipientItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a parent and attachToRoot false, the parent only supplies layout parameters; with
    // attachToRoot true the row is added to it.
    return ViewDataBinding.<V2RowNewChatListRecipientItemBinding>inflateInternal(inflater, R.layout.v2_row_new_chat_list_recipient_item, root, attachToRoot, component);
  }

  @NonNull
  public static V2RowNewChatListRecipientItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowNewChatListRecipientItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the row is created detached and without parent layout
    // parameters.
    return ViewDataBinding.<V2RowNewChatListRecipientItemBinding>inflateInternal(inflater, R.layout.v2_row_new_chat_list_recipient_item, null, false, component);
  }

  /**
   * The view must be the root of this row's layout, since the lookup result is cast to this type.
   */
  public static V2RowNewChatListRecipientItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static V2RowNewChatListRecipientItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binding lookup which binding to create for the given view.
    return (V2RowNewChatListRecipientItemBinding)bind(component, view, R.layout.v2_row_new_chat_list_recipient_item);
  }
}
