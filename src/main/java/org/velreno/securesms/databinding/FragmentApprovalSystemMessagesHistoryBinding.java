/*
 * Holds typed references to three views of fragment_approval_system_messages_history and offers
 * static inflate methods that produce a binding for that layout. A concrete subclass finds the
 * views and passes them to the constructor, which stores them in final fields. The short inflate
 * passes DataBindingUtil's default component to the long one, which inflates the layout resource
 * through ViewDataBinding.inflateInternal.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * Binding for fragment_approval_system_messages_history: the decided system messages, an empty text and the swipe-refresh container.
 */
public abstract class FragmentApprovalSystemMessagesHistoryBinding extends ViewDataBinding {
  @NonNull
  public final TextView systemMessagesHistoryEmptyText;

  @NonNull
  public final SwipeRefreshLayout systemMessagesHistorySwipeRefresh;

  @NonNull
  public final RecyclerView systemMessagesHistoryRecyclerView;

  /**
   * The views are stored exactly as passed, in the order empty text, swipe container, list. The
   * local field count is forwarded to ViewDataBinding to size its observable-field tracking.
   */
  public FragmentApprovalSystemMessagesHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView systemMessagesHistoryEmptyText, SwipeRefreshLayout systemMessagesHistorySwipeRefresh, RecyclerView systemMessagesHistoryRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.systemMessagesHistoryEmptyText = systemMessagesHistoryEmptyText;
    this.systemMessagesHistorySwipeRefresh = systemMessagesHistorySwipeRefresh;
    this.systemMessagesHistoryRecyclerView = systemMessagesHistoryRecyclerView;
  }

  @NonNull
  public static FragmentApprovalSystemMessagesHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Without an installed default component this passes null, so no binding component is
    // involved.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentApprovalSystemMessagesHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The returned binding is typed as this abstract class. With attachToRoot false, root only
    // lends layout parameters and the caller attaches the view itself.
    return ViewDataBinding.<FragmentApprovalSystemMessagesHistoryBinding>inflateInternal(inflater, R.layout.fragment_approval_system_messages_history, root, attachToRoot, component);
  }
}
