/*
 * Gives typed access to a recipient row of the new-broadcast screen: an AvatarImageView, a
 * CircleColorImageView and a name TextView from layout v2_row_new_broadcast_item, plus the bound
 * BroadcastDetailModel. The model is set through the abstract setBroadcastDetailModel, and the
 * concrete subclass decides which views follow it. The short inflate forwards to the long one with
 * DataBindingUtil's default component.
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
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.CircleColorImageView;
import org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel;

public abstract class V2RowNewBroadcastItemBinding extends ViewDataBinding {
  @NonNull
  public final AvatarImageView rowNewBroadcastAvatarAvatarImageView;

  @NonNull
  public final CircleColorImageView rowNewBroadcastDeleteCircleColorImageview;

  @NonNull
  public final TextView rowNewBroadcastNameTextview;

  /**
   * Model last passed to setBroadcastDetailModel; null until set.
   */
  @Bindable
  public BroadcastDetailModel mBroadcastDetailModel;

  /**
   * Views arrive in the order avatar, circle image, name; the subclass casts bindings slots 1, 2
   * and 3 to match.
   */
  public V2RowNewBroadcastItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AvatarImageView rowNewBroadcastAvatarAvatarImageView,
      CircleColorImageView rowNewBroadcastDeleteCircleColorImageview,
      TextView rowNewBroadcastNameTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowNewBroadcastAvatarAvatarImageView = rowNewBroadcastAvatarAvatarImageView;
    this.rowNewBroadcastDeleteCircleColorImageview = rowNewBroadcastDeleteCircleColorImageview;
    this.rowNewBroadcastNameTextview = rowNewBroadcastNameTextview;
  }

  public abstract void setBroadcastDetailModel(@Nullable BroadcastDetailModel broadcastDetailModel);

  @NonNull
  public static V2RowNewBroadcastItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is null unless DataBindingUtil.setDefaultComponent was called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowNewBroadcastItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V2RowNewBroadcastItemBinding>inflateInternal(inflater, R.layout.v2_row_new_broadcast_item, root, attachToRoot, component);
  }
}
