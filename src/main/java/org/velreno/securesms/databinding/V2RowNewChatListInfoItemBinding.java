/*
 * Holds the info row's single bindable value, a plain message string, with a getter and an
 * abstract setter that the concrete binding fills in. Instances come from inflate, which supplies
 * the row's layout id and the default component.
 */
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

/**
 * Base binding of the new chat list's info row, which shows one message.
 */
public abstract class V2RowNewChatListInfoItemBinding extends ViewDataBinding {
  /**
   * Read by the concrete binding's executeBindings; may be null.
   */
  @Bindable
  public String mInfoMessage;

  public V2RowNewChatListInfoItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations store the text and schedule a rebind; null is accepted.
   */
  public abstract void setInfoMessage(@Nullable String infoMessage);

  @Nullable
  public String getInfoMessage() {
    return mInfoMessage;
  }

  @NonNull
  public static V2RowNewChatListInfoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowNewChatListInfoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // In a list the row is inflated with attachToRoot false; the RecyclerView adds it.
    return ViewDataBinding.<V2RowNewChatListInfoItemBinding>inflateInternal(inflater, R.layout.v2_row_new_chat_list_info_item, root, attachToRoot, component);
  }
}
