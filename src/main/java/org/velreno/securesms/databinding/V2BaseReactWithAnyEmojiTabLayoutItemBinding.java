/*
 * Holds the single icon view of a tab item in the react-with-any-emoji layout and inflates that
 * layout. Both inflate methods pass a null parent and attachToRoot false, so the returned root
 * belongs to no view group until the caller adds it.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2BaseReactWithAnyEmojiTabLayoutItemBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView icon;

  public V2BaseReactWithAnyEmojiTabLayoutItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, androidx.appcompat.widget.AppCompatImageView icon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
  }

  @NonNull
  public static V2BaseReactWithAnyEmojiTabLayoutItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses the default DataBindingComponent held by DataBindingUtil; the two-argument form lets a
    // caller pass a specific component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2BaseReactWithAnyEmojiTabLayoutItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<V2BaseReactWithAnyEmojiTabLayoutItemBinding>inflateInternal(inflater, R.layout.v2_base_react_with_any_emoji_tab_layout_item, null, false, component);
  }
}
