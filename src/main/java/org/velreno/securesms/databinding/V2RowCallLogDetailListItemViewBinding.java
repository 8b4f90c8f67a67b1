/*
 * Holds the six views of a call-log detail row and the bindable CallLogListModel, and inflates
 * that row layout into a binding. The views are the call type icon and text, the date, the
 * duration, the end reason and a more-details icon. A concrete subclass implements
 * setCallLogListModel. getCallLogListModel returns whatever model was last stored, so it is null
 * before one is set.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel;

public abstract class V2RowCallLogDetailListItemViewBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivCallMoreDetails;

  @NonNull
  public final AppCompatTextView tvCallEndReason;

  @NonNull
  public final TextView v2RowCallLogDetailCallDate;

  @NonNull
  public final TextView v2RowCallLogDetailCallDuration;

  @NonNull
  public final ImageView v2RowCallLogDetailCallTypeImage;

  @NonNull
  public final TextView v2RowCallLogDetailCallTypeText;

  /**
   * Stored model backing the row's bindings, read back through getCallLogListModel.
   */
  @Bindable
  public CallLogListModel mCallLogListModel;

  public V2RowCallLogDetailListItemViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView ivCallMoreDetails,
      AppCompatTextView tvCallEndReason, TextView v2RowCallLogDetailCallDate,
      TextView v2RowCallLogDetailCallDuration, ImageView v2RowCallLogDetailCallTypeImage,
      TextView v2RowCallLogDetailCallTypeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCallMoreDetails = ivCallMoreDetails;
    this.tvCallEndReason = tvCallEndReason;
    this.v2RowCallLogDetailCallDate = v2RowCallLogDetailCallDate;
    this.v2RowCallLogDetailCallDuration = v2RowCallLogDetailCallDuration;
    this.v2RowCallLogDetailCallTypeImage = v2RowCallLogDetailCallTypeImage;
    this.v2RowCallLogDetailCallTypeText = v2RowCallLogDetailCallTypeText;
  }

  public abstract void setCallLogListModel(@Nullable CallLogListModel callLogListModel);

  @Nullable
  public CallLogListModel getCallLogListModel() {
    // Returns the field itself, so callers get the same model instance the row holds.
    return mCallLogListModel;
  }

  @NonNull
  public static V2RowCallLogDetailListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component from DataBindingUtil to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowCallLogDetailListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the parent only supplies layout parameters for the row's root; with
    // true the row is added to that parent.
    return ViewDataBinding.<V2RowCallLogDetailListItemViewBinding>inflateInternal(inflater, R.layout.v2_row_call_log_detail_list_item_view, root, attachToRoot, component);
  }
}
