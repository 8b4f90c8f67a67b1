package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * Typed holder for the progress row shown while the next page loads; nothing is bound.
 */
public abstract class V2RowNewChatListLoadMoreProgressBarItemBinding extends ViewDataBinding {
  public V2RowNewChatListLoadMoreProgressBarItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static V2RowNewChatListLoadMoreProgressBarItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowNewChatListLoadMoreProgressBarItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // In a list the row is inflated with attachToRoot false; the RecyclerView adds it.
    return ViewDataBinding.<V2RowNewChatListLoadMoreProgressBarItemBinding>inflateInternal(inflater, R.layout.v2_row_new_chat_list_load_more_progress_bar_item, root, attachToRoot, component);
  }
}
