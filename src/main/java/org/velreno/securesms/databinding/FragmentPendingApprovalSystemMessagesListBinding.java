/*
 * Declares the views of the pending system messages list layout: an empty-state TextView, a
 * RecyclerView and a SwipeRefreshLayout. A subclass fills these final fields through the
 * constructor. The inflate methods resolve R.layout.fragment_pending_approval_system_messages_list
 * through ViewDataBinding.inflateInternal and cast the result to this type.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.msb.vatan.R;

public abstract class FragmentPendingApprovalSystemMessagesListBinding extends ViewDataBinding {
  public final TextView pendingSystemMessagesEmptyText;

  public final RecyclerView pendingSystemMessagesRecyclerView;

  public final SwipeRefreshLayout pendingSystemMessagesSwipeRefresh;

  /**
   * The parameter order must match the order in which the subclass passes its binding slots.
   */
  public FragmentPendingApprovalSystemMessagesListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView pendingSystemMessagesEmptyText,
      RecyclerView pendingSystemMessagesRecyclerView,
      SwipeRefreshLayout pendingSystemMessagesSwipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pendingSystemMessagesEmptyText = pendingSystemMessagesEmptyText;
    this.pendingSystemMessagesRecyclerView = pendingSystemMessagesRecyclerView;
    this.pendingSystemMessagesSwipeRefresh = pendingSystemMessagesSwipeRefresh;
  }

  public static FragmentPendingApprovalSystemMessagesListBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPendingApprovalSystemMessagesListBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object component) {
    // The cast throws if the layout resource maps to a different binding class.
    return (FragmentPendingApprovalSystemMessagesListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pending_approval_system_messages_list, root, attachToRoot, component);
  }
}
