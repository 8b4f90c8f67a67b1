/*
 * Holds the views of a broadcast-detail member row (avatar, name text and container) and the
 * bindable BroadcastDetailModel, and inflates that row layout into a binding. A concrete subclass
 * implements setBroadcastDetailModel to store the model and update the views. This base class only
 * keeps the references passed to its constructor.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel;

public abstract class V2RowBroadcastDetailMemberItemViewBinding extends ViewDataBinding {
  @NonNull
  public final AvatarImageView rowBroadcastDetailMemberItemImageView;

  @NonNull
  public final TextView rowBroadcastDetailMemberItemNameTextview;

  @NonNull
  public final ConstraintLayout rowBroadcastListItemContainerConstraintLayout;

  /**
   * The row's data, exposed to the layout as a bindable variable and set through
   * setBroadcastDetailModel.
   */
  @Bindable
  public BroadcastDetailModel mBroadcastDetailModel;

  public V2RowBroadcastDetailMemberItemViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AvatarImageView rowBroadcastDetailMemberItemImageView,
      TextView rowBroadcastDetailMemberItemNameTextview,
      ConstraintLayout rowBroadcastListItemContainerConstraintLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowBroadcastDetailMemberItemImageView = rowBroadcastDetailMemberItemImageView;
    this.rowBroadcastDetailMemberItemNameTextview = rowBroadcastDetailMemberItemNameTextview;
    this.rowBroadcastListItemContainerConstraintLayout = rowBroadcastListItemContainerConstraintLayout;
  }

  public abstract void setBroadcastDetailModel(@Nullable BroadcastDetailModel broadcastDetailModel);

  @NonNull
  public static V2RowBroadcastDetailMemberItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component from DataBindingUtil to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowBroadcastDetailMemberItemViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // The parent and attach flag follow LayoutInflater rules: with attachToRoot false the parent
    // only supplies layout parameters for the row's root, with true the row is added to it.
    return ViewDataBinding.<V2RowBroadcastDetailMemberItemViewBinding>inflateInternal(inflater, R.layout.v2_row_broadcast_detail_member_item_view, root, attachToRoot, component);
  }
}
