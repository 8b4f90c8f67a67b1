/*
 * Declares the data-binding type for a poll detail header with two TextViews, one for the question
 * and one for a ratio. Both inflate overloads end in ViewDataBinding.inflateInternal with the
 * row_poll_detail_header_item layout. That call returns the binding object the data-binding
 * library builds for the layout, with these fields set through the constructor.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class RowPollDetailHeaderItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView rowPollDetailQuestionTextView;

  @NonNull
  public final TextView rowPollDetailRatioTextView;

  public RowPollDetailHeaderItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView rowPollDetailQuestionTextView, TextView rowPollDetailRatioTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowPollDetailQuestionTextView = rowPollDetailQuestionTextView;
    this.rowPollDetailRatioTextView = rowPollDetailRatioTextView;
  }

  @NonNull
  public static RowPollDetailHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The three-argument form uses the library's default binding component, which is null unless
    // one has been set globally.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowPollDetailHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component is passed on unchanged. With attachToRoot true, the inflated view is also
    // added to root.
    return ViewDataBinding.<RowPollDetailHeaderItemBinding>inflateInternal(inflater, R.layout.row_poll_detail_header_item, root, attachToRoot, component);
  }
}
