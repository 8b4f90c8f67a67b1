/*
 * Holds the views of a broadcast list row (container, name text, megaphone icon and delete icon)
 * plus the bindable BroadcastListModel, and inflates the row layout into a binding. The concrete
 * binding passes the four views to the constructor and implements setBroadcastListModel. That
 * setter stores the model and schedules a rebind that writes its title into the name text.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.broadcast.BroadcastListModel;

public abstract class V2RowBroadcastListItemViewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rowBroadcastListItemContainerConstraintLayout;

  /**
   * Exposed for direct access; the binding itself writes only the name text.
   */
  @NonNull
  public final ImageView rowBroadcastListItemDeleteImageview;

  @NonNull
  public final ImageView rowBroadcastListItemMegaphoneImageview;

  @NonNull
  public final TextView rowBroadcastListItemNameTextview;

  /**
   * Read when the row is rebound to get the title; a null model leaves the title null.
   */
  @Bindable
  public BroadcastListModel mBroadcastListModel;

  public V2RowBroadcastListItemViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount,
      ConstraintLayout rowBroadcastListItemContainerConstraintLayout,
      ImageView rowBroadcastListItemDeleteImageview,
      ImageView rowBroadcastListItemMegaphoneImageview,
      TextView rowBroadcastListItemNameTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowBroadcastListItemContainerConstraintLayout = rowBroadcastListItemContainerConstraintLayout;
    this.rowBroadcastListItemDeleteImageview = rowBroadcastListItemDeleteImageview;
    this.rowBroadcastListItemMegaphoneImageview = rowBroadcastListItemMegaphoneImageview;
    this.rowBroadcastListItemNameTextview = rowBroadcastListItemNameTextview;
  }

  public abstract void setBroadcastListModel(@Nullable BroadcastListModel broadcastListModel);

  @NonNull
  public static V2RowBroadcastListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component from DataBindingUtil to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowBroadcastListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the parent only supplies layout parameters for the row's root; the
    // caller adds the view itself.
    return ViewDataBinding.<V2RowBroadcastListItemViewBinding>inflateInternal(inflater, R.layout.v2_row_broadcast_list_item_view, root, attachToRoot, component);
  }
}
