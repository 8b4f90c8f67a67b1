/*
 * Holds typed references to the broadcast details views and to the screen's view model, and
 * creates bindings through the data binding library. The constructor only stores views that a
 * concrete subclass takes from the inflated tree. That subclass also implements
 * setBroadcastDetailsViewModel, while the getter here returns whatever the field holds. Every
 * inflate and bind overload ends in the library with this screen's layout ID. The overloads
 * without a component use the library's default one.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailsViewModel;

/**
 * Layout binding for the broadcast details screen: the list's image, title and member count, the
 * edit and delete rows, the members list between two included dividers, and the screen's view
 * model.
 */
public abstract class V2ActivityBroadcastDetailsBinding extends ViewDataBinding {
  /**
   * The binding of an included divider layout. It is annotated nullable, so it must be checked for
   * null before use.
   */
  @Nullable
  public final PreferenceDividerBinding broadcastDetailsActivityBottomRecyclerviewDividerInclude;

  @NonNull
  public final LinearLayout broadcastDetailsActivityDeleteBroadcastContainerLinearLayout;

  @NonNull
  public final LinearLayout broadcastDetailsActivityEditRecipientsContainerLinearLayout;

  @NonNull
  public final RecyclerView broadcastDetailsActivityMembersRecyclerview;

  @NonNull
  public final TextView broadcastDetailsActivityRecipientCountTextview;

  @NonNull
  public final TextView broadcastDetailsActivityTitleTextview;

  /**
   * Also nullable, so the same null check applies before use.
   */
  @Nullable
  public final PreferenceDividerBinding broadcastDetailsActivityTopDividerInclude;

  @NonNull
  public final ImageView broadcastDetailsActivityTopImageImageView;

  @Bindable
  protected BroadcastDetailsViewModel mBroadcastDetailsViewModel;

  protected V2ActivityBroadcastDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount,
      PreferenceDividerBinding broadcastDetailsActivityBottomRecyclerviewDividerInclude,
      LinearLayout broadcastDetailsActivityDeleteBroadcastContainerLinearLayout,
      LinearLayout broadcastDetailsActivityEditRecipientsContainerLinearLayout,
      RecyclerView broadcastDetailsActivityMembersRecyclerview,
      TextView broadcastDetailsActivityRecipientCountTextview,
      TextView broadcastDetailsActivityTitleTextview,
      PreferenceDividerBinding broadcastDetailsActivityTopDividerInclude,
      ImageView broadcastDetailsActivityTopImageImageView) {
    // _localFieldCount sizes the base class's table of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.broadcastDetailsActivityBottomRecyclerviewDividerInclude = broadcastDetailsActivityBottomRecyclerviewDividerInclude;
    this.broadcastDetailsActivityDeleteBroadcastContainerLinearLayout = broadcastDetailsActivityDeleteBroadcastContainerLinearLayout;
    this.broadcastDetailsActivityEditRecipientsContainerLinearLayout = broadcastDetailsActivityEditRecipientsContainerLinearLayout;
    this.broadcastDetailsActivityMembersRecyclerview = broadcastDetailsActivityMembersRecyclerview;
    this.broadcastDetailsActivityRecipientCountTextview = broadcastDetailsActivityRecipientCountTextview;
    this.broadcastDetailsActivityTitleTextview = broadcastDetailsActivityTitleTextview;
    this.broadcastDetailsActivityTopDividerInclude = broadcastDetailsActivityTopDividerInclude;
    this.broadcastDetailsActivityTopImageImageView = broadcastDetailsActivityTopImageImageView;
  }

  /**
   * Implemented by the concrete binding for this layout. The getter below returns only the stored
   * field, so before any set it reads as null.
   */
  public abstract void setBroadcastDetailsViewModel(
      @Nullable BroadcastDetailsViewModel broadcastDetailsViewModel);

  @Nullable
  public BroadcastDetailsViewModel getBroadcastDetailsViewModel() {
    return mBroadcastDetailsViewModel;
  }

  @NonNull
  public static V2ActivityBroadcastDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When no component is given, the library's default component is used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2ActivityBroadcastDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V2ActivityBroadcastDetailsBinding>inflateInternal(inflater, R.layout.v2_activity_broadcast_details, root, attachToRoot, component);
  }

  @NonNull
  public static V2ActivityBroadcastDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument form, which inflates with a null parent and no attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2ActivityBroadcastDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and a false attach flag return the screen's root view unattached.
    return ViewDataBinding.<V2ActivityBroadcastDetailsBinding>inflateInternal(inflater, R.layout.v2_activity_broadcast_details, null, false, component);
  }

  public static V2ActivityBroadcastDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static V2ActivityBroadcastDetailsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from this layout. The library looks up the binding
    // class by the layout ID.
    return (V2ActivityBroadcastDetailsBinding)bind(component, view, R.layout.v2_activity_broadcast_details);
  }
}
