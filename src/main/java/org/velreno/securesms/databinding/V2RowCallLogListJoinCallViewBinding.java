/*
 * Holds a reference to the single JoinCallView in the join-call row layout and provides static
 * inflate methods for that layout. It declares no binding variables, so there is no setter and
 * nothing is computed from a model.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.util.views.JoinCallView;

public abstract class V2RowCallLogListJoinCallViewBinding extends ViewDataBinding {
  /**
   * The row's only declared view; callers use it directly.
   */
  @NonNull
  public final JoinCallView v2RowCallLogListView;

  /**
   * The view arrives already resolved from the inflated layout.
   */
  public V2RowCallLogListJoinCallViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, JoinCallView v2RowCallLogListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2RowCallLogListView = v2RowCallLogListView;
  }

  @NonNull
  public static V2RowCallLogListJoinCallViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Delegates with the process-wide default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowCallLogListJoinCallViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the join-call row under root, attaching it only when attachToRoot is true.
    return ViewDataBinding.<V2RowCallLogListJoinCallViewBinding>inflateInternal(inflater, R.layout.v2_row_call_log_list_join_call_view, root, attachToRoot, component);
  }
}
