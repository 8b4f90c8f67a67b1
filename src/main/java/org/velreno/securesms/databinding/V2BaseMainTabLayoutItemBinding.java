/*
 * Holds the title and badge views of a main tab item together with the bindable badge count, and
 * creates instances through the data binding library. The concrete subclass implements
 * setBadgeNumber. getBadgeNumber returns the stored count. Every inflate and bind overload ends in
 * the library with this item's layout ID, and the library's default component is used when none is
 * passed.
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

/**
 * Binding for v2_base_main_tab_layout_item: the tab title and the badge that shows mBadgeNumber
 * when it is above zero.
 */
public abstract class V2BaseMainTabLayoutItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView baseMainTabLayoutItemBadgedTextView;

  @NonNull
  public final TextView baseMainTabLayoutItemTitleTextView;

  /**
   * This is an int field, so before any set the count reads as 0.
   */
  @Bindable
  protected int mBadgeNumber;

  protected V2BaseMainTabLayoutItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView baseMainTabLayoutItemBadgedTextView,
      TextView baseMainTabLayoutItemTitleTextView) {
    // _localFieldCount sizes the base class's table of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.baseMainTabLayoutItemBadgedTextView = baseMainTabLayoutItemBadgedTextView;
    this.baseMainTabLayoutItemTitleTextView = baseMainTabLayoutItemTitleTextView;
  }

  public int getBadgeNumber() {
    return mBadgeNumber;
  }

  /**
   * Implemented by the concrete binding for this layout.
   */
  public abstract void setBadgeNumber(int badgeNumber);

  @NonNull
  public static V2BaseMainTabLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the library's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2BaseMainTabLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V2BaseMainTabLayoutItemBinding>inflateInternal(inflater, R.layout.v2_base_main_tab_layout_item, root, attachToRoot, component);
  }

  @NonNull
  public static V2BaseMainTabLayoutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2BaseMainTabLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and no attach, so the item root comes back detached.
    return ViewDataBinding.<V2BaseMainTabLayoutItemBinding>inflateInternal(inflater, R.layout.v2_base_main_tab_layout_item, null, false, component);
  }

  public static V2BaseMainTabLayoutItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static V2BaseMainTabLayoutItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the library's result, so the view must come from this item's layout.
    return (V2BaseMainTabLayoutItemBinding)bind(component, view, R.layout.v2_base_main_tab_layout_item);
  }
}
