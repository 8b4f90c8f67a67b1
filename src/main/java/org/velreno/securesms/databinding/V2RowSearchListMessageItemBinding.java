/*
 * Declares the binding type for the search-list message row. It exposes the row's root FrameLayout
 * and its media ImageView, and holds the MessageResultModel that an implementation's setter
 * stores. Both inflate overloads end in inflateInternal with the v2_row_search_list_message_item
 * layout, and the three-argument form supplies DataBindingUtil's default component.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.search.MessageResultModel;

public abstract class V2RowSearchListMessageItemBinding extends ViewDataBinding {
  /**
   * The two views are handed in once when the binding is built and kept in final fields, so they
   * cannot be swapped later.
   */
  public V2RowSearchListMessageItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout v2RowSearchListMessageItemMainLayout,
      ImageView v2RowSearchListMessageItemMediaImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2RowSearchListMessageItemMainLayout = v2RowSearchListMessageItemMainLayout;
    this.v2RowSearchListMessageItemMediaImage = v2RowSearchListMessageItemMediaImage;
  }

  public abstract void setMessageResultModel(MessageResultModel messageResultModel);

  @NonNull
  public static V2RowSearchListMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowSearchListMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V2RowSearchListMessageItemBinding>inflateInternal(inflater, R.layout.v2_row_search_list_message_item, root, attachToRoot, component);
  }

  /**
   * Public and mutable; it holds whatever model was last set and is null until then.
   */
  public MessageResultModel mMessageResultModel;

  public final FrameLayout v2RowSearchListMessageItemMainLayout;

  public final ImageView v2RowSearchListMessageItemMediaImage;
}
