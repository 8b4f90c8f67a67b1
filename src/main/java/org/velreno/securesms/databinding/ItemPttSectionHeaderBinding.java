/*
 * Exposes the section title text view of item_ptt_section_header as a typed final field. The
 * inflate overloads hand the layout resource to ViewDataBinding.inflateInternal, and the
 * constructor of the resulting binding sets the field.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class ItemPttSectionHeaderBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView tvPttSectionTitle;

  /**
   * The subclass supplies the title from slot 1 of its bindings array.
   */
  public ItemPttSectionHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView tvPttSectionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvPttSectionTitle = tvPttSectionTitle;
  }

  @NonNull
  public static ItemPttSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPttSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The concrete binding returned is the one the library maps to
    // R.layout.item_ptt_section_header.
    return ViewDataBinding.<ItemPttSectionHeaderBinding>inflateInternal(inflater, R.layout.item_ptt_section_header, root, attachToRoot, component);
  }
}
