/*
 * Gives typed access to the single ImageView of layout v2_row_new_chat_list_create_channel_item;
 * the class declares no bindable variable, so it only inflates the row and exposes that view. The
 * three-argument inflate forwards to the four-argument one with DataBindingUtil's default
 * component, which inflates through ViewDataBinding.inflateInternal.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowNewChatListCreateChannelItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView v2RowNewChatListCreateGroupItemImageView;

  /**
   * Keeps the image view as a final field; the caller supplies it already located in the inflated
   * layout.
   */
  public V2RowNewChatListCreateChannelItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView v2RowNewChatListCreateGroupItemImageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2RowNewChatListCreateGroupItemImageView = v2RowNewChatListCreateGroupItemImageView;
  }

  @NonNull
  public static V2RowNewChatListCreateChannelItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowNewChatListCreateChannelItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // attachToRoot true adds the row to root; false uses root only for layout parameters.
    return ViewDataBinding.<V2RowNewChatListCreateChannelItemBinding>inflateInternal(inflater, R.layout.v2_row_new_chat_list_create_channel_item, root, attachToRoot, component);
  }
}
