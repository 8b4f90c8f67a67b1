package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.new_chat.NewChatHeaderModel;

/**
 * Base binding of a section title row of the new chat list; the title comes from its model.
 */
public abstract class V2RowNewChatListHeaderItemBinding extends ViewDataBinding {
  @Bindable
  public NewChatHeaderModel mNewChatHeaderItem;

  public V2RowNewChatListHeaderItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setNewChatHeaderItem(@Nullable NewChatHeaderModel newChatHeaderItem);

  @Nullable
  public NewChatHeaderModel getNewChatHeaderItem() {
    return mNewChatHeaderItem;
  }

  @NonNull
  public static V2RowNewChatListHeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowNewChatListHeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // In a list the row is inflated with attachToRoot false; the RecyclerView adds it.
    return ViewDataBinding.<V2RowNewChatListHeaderItemBinding>inflateInternal(inflater, R.layout.v2_row_new_chat_list_header_item, root, attachToRoot, component);
  }
}
