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
 * Base binding of the row telling that a search found nothing; it names the searched text.
 */
public abstract class V2RowNewChatListNoResultItemBinding extends ViewDataBinding {
  @Bindable
  public String mSearchText;

  public V2RowNewChatListNoResultItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setSearchText(@Nullable String searchText);

  @Nullable
  public String getSearchText() {
    return mSearchText;
  }

  @NonNull
  public static V2RowNewChatListNoResultItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowNewChatListNoResultItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // In a list the row is inflated with attachToRoot false; the RecyclerView adds it.
    return ViewDataBinding.<V2RowNewChatListNoResultItemBinding>inflateInternal(inflater, R.layout.v2_row_new_chat_list_no_result_item, root, attachToRoot, component);
  }
}
