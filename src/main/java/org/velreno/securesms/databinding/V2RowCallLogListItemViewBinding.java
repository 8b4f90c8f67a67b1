/*
 * Declares the view references and the model variable for a call-log list row. A concrete subclass
 * implements setCallLogListModel and fills the views from the model. The constructor receives
 * every view already resolved, and the static inflate methods build the binding from the row
 * layout. The model is kept in a public field that the subclass writes and getCallLogListModel
 * reads.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.FromTextView;
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel;

public abstract class V2RowCallLogListItemViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView v2RowCallLogListItemCallDateText;

  @NonNull
  public final TextView v2RowCallLogListItemCallGroupCountText;

  @NonNull
  public final ImageView v2RowCallLogListItemCallTypeImage;

  @NonNull
  public final FromTextView v2RowCallLogListItemCallerText;

  @NonNull
  public final TextView v2RowCallLogListItemCallerTitleText;

  /**
   * Rotated by 180 degrees while the row is expanded and by 0 degrees while collapsed.
   */
  @NonNull
  public final ImageView v2RowCallLogListItemChevron;

  /**
   * Located by view ID only; no binding expression sets it.
   */
  @NonNull
  public final AvatarImageView v2RowCallLogListItemContactAvatar;

  /**
   * The bound avatar: its clickability is set from the model's group recipient list.
   */
  @NonNull
  public final AvatarImageView v2RowCallLogListItemContactAvatarDuplicate;

  /**
   * Visible only while the model reports itself expanded, and GONE otherwise, including when the
   * model is null.
   */
  @NonNull
  public final LinearLayout v2RowCallLogListItemExpandPanel;

  @NonNull
  public final FrameLayout v2RowCallLogListItemMainLayout;

  /**
   * The three panel buttons are located by ID only and receive no bound values.
   */
  @NonNull
  public final ImageView v2RowCallLogListItemPanelCall;

  @NonNull
  public final ImageView v2RowCallLogListItemPanelInfo;

  @NonNull
  public final ImageView v2RowCallLogListItemPanelVideo;

  /**
   * Null until a model is set. The subclass setter writes it, and executeBindings reads it after
   * snapshotting the dirty flags.
   */
  public CallLogListModel mCallLogListModel;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the subclass passes
   * 0.
   */
  public V2RowCallLogListItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView v2RowCallLogListItemCallDateText, TextView v2RowCallLogListItemCallGroupCountText,
      ImageView v2RowCallLogListItemCallTypeImage, FromTextView v2RowCallLogListItemCallerText,
      TextView v2RowCallLogListItemCallerTitleText, ImageView v2RowCallLogListItemChevron,
      AvatarImageView v2RowCallLogListItemContactAvatar,
      AvatarImageView v2RowCallLogListItemContactAvatarDuplicate,
      LinearLayout v2RowCallLogListItemExpandPanel, FrameLayout v2RowCallLogListItemMainLayout,
      ImageView v2RowCallLogListItemPanelCall, ImageView v2RowCallLogListItemPanelInfo,
      ImageView v2RowCallLogListItemPanelVideo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2RowCallLogListItemCallDateText = v2RowCallLogListItemCallDateText;
    this.v2RowCallLogListItemCallGroupCountText = v2RowCallLogListItemCallGroupCountText;
    this.v2RowCallLogListItemCallTypeImage = v2RowCallLogListItemCallTypeImage;
    this.v2RowCallLogListItemCallerText = v2RowCallLogListItemCallerText;
    this.v2RowCallLogListItemCallerTitleText = v2RowCallLogListItemCallerTitleText;
    this.v2RowCallLogListItemChevron = v2RowCallLogListItemChevron;
    this.v2RowCallLogListItemContactAvatar = v2RowCallLogListItemContactAvatar;
    this.v2RowCallLogListItemContactAvatarDuplicate = v2RowCallLogListItemContactAvatarDuplicate;
    this.v2RowCallLogListItemExpandPanel = v2RowCallLogListItemExpandPanel;
    this.v2RowCallLogListItemMainLayout = v2RowCallLogListItemMainLayout;
    this.v2RowCallLogListItemPanelCall = v2RowCallLogListItemPanelCall;
    this.v2RowCallLogListItemPanelInfo = v2RowCallLogListItemPanelInfo;
    this.v2RowCallLogListItemPanelVideo = v2RowCallLogListItemPanelVideo;
  }

  /**
   * The implementation stores the model, marks it dirty and requests a rebind; null is accepted
   * and yields default values.
   */
  public abstract void setCallLogListModel(@Nullable CallLogListModel callLogListModel);

  @Nullable
  public CallLogListModel getCallLogListModel() {
    return mCallLogListModel;
  }

  @NonNull
  public static V2RowCallLogListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowCallLogListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the row layout under root, attaches it only if attachToRoot is true, and returns
    // the binding created for that layout.
    return ViewDataBinding.<V2RowCallLogListItemViewBinding>inflateInternal(inflater, R.layout.v2_row_call_log_list_item_view, root, attachToRoot, component);
  }
}
