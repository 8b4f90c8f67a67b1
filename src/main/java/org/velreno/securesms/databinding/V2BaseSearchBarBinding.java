/*
 * Declares the binding for the search bar layout, holding seven views: the RelativeLayout main
 * view, the query EditText, the close, open, keyboard-toggle and filter controls, and a trailing
 * LinearLayout container. The constructor stores each view it is given. The inflate methods create
 * R.layout.v2_base_search_bar into an optional parent, using the default binding component unless
 * one is passed.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2BaseSearchBarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView baseSearchBarCloseButton;

  @NonNull
  public final ImageView baseSearchBarFilterButton;

  @NonNull
  public final ImageView baseSearchBarKeyboardToggle;

  @NonNull
  public final RelativeLayout baseSearchBarMainView;

  @NonNull
  public final View baseSearchBarOpenButton;

  @NonNull
  public final EditText baseSearchBarQueryEditText;

  @NonNull
  public final LinearLayout baseSearchBarTrailingContainer;

  /**
   * Takes no binding variables. Each view is stored once in a final field, so the references stay
   * fixed for the life of the binding.
   */
  public V2BaseSearchBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView baseSearchBarCloseButton, ImageView baseSearchBarFilterButton,
      ImageView baseSearchBarKeyboardToggle, RelativeLayout baseSearchBarMainView,
      View baseSearchBarOpenButton, EditText baseSearchBarQueryEditText,
      LinearLayout baseSearchBarTrailingContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseSearchBarCloseButton = baseSearchBarCloseButton;
    this.baseSearchBarFilterButton = baseSearchBarFilterButton;
    this.baseSearchBarKeyboardToggle = baseSearchBarKeyboardToggle;
    this.baseSearchBarMainView = baseSearchBarMainView;
    this.baseSearchBarOpenButton = baseSearchBarOpenButton;
    this.baseSearchBarQueryEditText = baseSearchBarQueryEditText;
    this.baseSearchBarTrailingContainer = baseSearchBarTrailingContainer;
  }

  @NonNull
  public static V2BaseSearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component. The four-argument form is needed only to
    // supply a specific component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2BaseSearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V2BaseSearchBarBinding>inflateInternal(inflater, R.layout.v2_base_search_bar, root, attachToRoot, component);
  }
}
