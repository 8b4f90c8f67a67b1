/*
 * Gives typed access to the section header row of the media overview: one TextView from layout
 * v2_row_media_overview_header_item and a String header set through the abstract setHeader. The
 * three-argument inflate forwards to the four-argument one with DataBindingUtil's default
 * component, which inflates the layout via ViewDataBinding.inflateInternal.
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

public abstract class V2RowMediaOverviewHeaderItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView rowMediaOverviewHeaderText;

  /**
   * Header text last passed to setHeader; null until then, and null is accepted.
   */
  @Bindable
  public String mHeader;

  public V2RowMediaOverviewHeaderItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView rowMediaOverviewHeaderText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowMediaOverviewHeaderText = rowMediaOverviewHeaderText;
  }

  public abstract void setHeader(@Nullable String header);

  @NonNull
  public static V2RowMediaOverviewHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowMediaOverviewHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot follows LayoutInflater rules: true adds the row to root, and false only borrows
    // root's layout parameters.
    return ViewDataBinding.<V2RowMediaOverviewHeaderItemBinding>inflateInternal(inflater, R.layout.v2_row_media_overview_header_item, root, attachToRoot, component);
  }
}
