/*
 * Gives access to the poll option row of the poll create screen through data binding; both inflate
 * overloads lead to ViewDataBinding.inflateInternal with row_create_poll_option_item, which builds
 * the concrete subclass.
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

/**
 * Binding of the poll option row of the poll create screen layout. It has no bindable variable and no view with an id.
 */
public abstract class RowCreatePollOptionItemBinding extends ViewDataBinding {
  /**
   * _localFieldCount is the count of observed fields; the subclass passes 0.
   */
  public RowCreatePollOptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static RowCreatePollOptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowCreatePollOptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // attachToRoot chooses between adding the view to root and using root only for layout
    // parameters.
    return ViewDataBinding.<RowCreatePollOptionItemBinding>inflateInternal(inflater, R.layout.row_create_poll_option_item, root, attachToRoot, component);
  }
}
