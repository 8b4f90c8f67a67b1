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

/**
 * Typed holder for the create-group row. It has no bindable variable, so there is no model
 * setter.
 */
public abstract class V2RowNewChatListCreateGroupItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView v2RowNewChatListCreateGroupItemImageView;

  public V2RowNewChatListCreateGroupItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView v2RowNewChatListCreateGroupItemImageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2RowNewChatListCreateGroupItemImageView = v2RowNewChatListCreateGroupItemImageView;
  }

  @NonNull
  public static V2RowNewChatListCreateGroupItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowNewChatListCreateGroupItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // In a list the row is inflated with attachToRoot false; the RecyclerView adds it.
    return ViewDataBinding.<V2RowNewChatListCreateGroupItemBinding>inflateInternal(inflater, R.layout.v2_row_new_chat_list_create_group_item, root, attachToRoot, component);
  }
}
