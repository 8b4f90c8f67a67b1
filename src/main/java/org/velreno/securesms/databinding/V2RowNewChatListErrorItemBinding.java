/*
 * Declares the typed view of the error row: the retry text view, passed in by the concrete
 * binding, and the bindable error model. Callers get an instance through inflate, which supplies
 * the row's layout id, and set the model through the abstract setter that the concrete class
 * implements.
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
import org.velreno.securesms.v2.scenes.new_chat.NewChatErrorModel;

/**
 * Base binding of the new chat list's error row: the message and its retry button.
 */
public abstract class V2RowNewChatListErrorItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView v2RowNewChatListErrorItemRetryTextView;

  @Bindable
  public NewChatErrorModel mNewChatErrorItem;

  /**
   * The subclass looks up the retry view by id before calling this constructor; after that the
   * field is final and non-null.
   */
  public V2RowNewChatListErrorItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView v2RowNewChatListErrorItemRetryTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2RowNewChatListErrorItemRetryTextView = v2RowNewChatListErrorItemRetryTextView;
  }

  /**
   * Implementations store the model, mark it dirty and schedule a rebind; null is accepted.
   */
  public abstract void setNewChatErrorItem(@Nullable NewChatErrorModel newChatErrorItem);

  @Nullable
  public NewChatErrorModel getNewChatErrorItem() {
    return mNewChatErrorItem;
  }

  @NonNull
  public static V2RowNewChatListErrorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the process-wide default component, which may be null when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowNewChatListErrorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // In a list the row is inflated with attachToRoot false; the RecyclerView adds it.
    return ViewDataBinding.<V2RowNewChatListErrorItemBinding>inflateInternal(inflater, R.layout.v2_row_new_chat_list_error_item, root, attachToRoot, component);
  }
}
