/*
 * Declares the broadcast list screen's binding, which holds the FAB and the RecyclerView from the
 * layout plus two bindable variables: a click listener and a list view model. A concrete subclass
 * implements the two abstract setters. The static inflate methods build
 * R.layout.v2_activity_broadcast_list through the data binding library and return the result cast
 * to this type.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.broadcast.BroadcastClickListener;
import org.velreno.securesms.v2.scenes.broadcast.BroadcastListViewModel;

public abstract class V2ActivityBroadcastListBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton broadcastListActivityFab;

  @NonNull
  public final RecyclerView broadcastListActivityListRecyclerview;

  /**
   * The concrete class reads these fields while binding. Only its setters set dirty bits and
   * request a rebind, so assigning a field directly does not refresh the views.
   */
  @Bindable
  public BroadcastClickListener mBroadcastClickListener;

  @Bindable
  public BroadcastListViewModel mBroadcastListViewModel;

  /**
   * _localFieldCount is the number of observable slots that the subclass registers, and it goes
   * straight to ViewDataBinding.
   */
  public V2ActivityBroadcastListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FloatingActionButton broadcastListActivityFab,
      RecyclerView broadcastListActivityListRecyclerview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.broadcastListActivityFab = broadcastListActivityFab;
    this.broadcastListActivityListRecyclerview = broadcastListActivityListRecyclerview;
  }

  public abstract void setBroadcastClickListener(
      @Nullable BroadcastClickListener broadcastClickListener);

  public abstract void setBroadcastListViewModel(
      @Nullable BroadcastListViewModel broadcastListViewModel);

  /**
   * Uses the default binding component from DataBindingUtil.
   */
  @NonNull
  public static V2ActivityBroadcastListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static V2ActivityBroadcastListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attach, so the caller must add the returned binding's
    // root to a view hierarchy.
    return ViewDataBinding.<V2ActivityBroadcastListBinding>inflateInternal(inflater, R.layout.v2_activity_broadcast_list, null, false, component);
  }
}
