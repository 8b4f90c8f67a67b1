/*
 * Gives typed access to the eight views of the item_ptt_list layout, so callers reach them through
 * final fields instead of looking them up each time. Callers get an instance from inflate, which
 * passes the layout resource to ViewDataBinding.inflateInternal. That call returns a binding whose
 * constructor fills every field once. The field values are never reassigned afterwards.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class ItemPttListBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivPttChannelActiveDot;

  @NonNull
  public final AppCompatImageView ivPttChannelAvatar;

  @NonNull
  public final AppCompatImageView ivPttChannelMute;

  @NonNull
  public final AppCompatImageView ivPttChannelSettings;

  @NonNull
  public final AppCompatImageView ivPttChannelStatus;

  @NonNull
  public final AppCompatTextView tvPttChannelInfo;

  @NonNull
  public final AppCompatTextView tvPttChannelName;

  @NonNull
  public final View viewPttSelectedOverlay;

  /**
   * Stores the views handed up by the subclass. The parameter order here must match the order in
   * which ItemPttListBindingImpl casts its bindings array; otherwise a view lands in the wrong
   * field or the cast fails.
   */
  public ItemPttListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivPttChannelActiveDot, AppCompatImageView ivPttChannelAvatar,
      AppCompatImageView ivPttChannelMute, AppCompatImageView ivPttChannelSettings,
      AppCompatImageView ivPttChannelStatus, AppCompatTextView tvPttChannelInfo,
      AppCompatTextView tvPttChannelName, View viewPttSelectedOverlay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivPttChannelActiveDot = ivPttChannelActiveDot;
    this.ivPttChannelAvatar = ivPttChannelAvatar;
    this.ivPttChannelMute = ivPttChannelMute;
    this.ivPttChannelSettings = ivPttChannelSettings;
    this.ivPttChannelStatus = ivPttChannelStatus;
    this.tvPttChannelInfo = tvPttChannelInfo;
    this.tvPttChannelName = tvPttChannelName;
    this.viewPttSelectedOverlay = viewPttSelectedOverlay;
  }

  @NonNull
  public static ItemPttListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the library's process-wide default component, so callers who never set one
    // get the same binding as with the four-argument overload. With attachToRoot false, the
    // inflater uses root only for layout parameters and the caller adds the view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPttListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type parameter casts the result to ItemPttListBinding. The concrete object is whichever
    // binding the library maps to R.layout.item_ptt_list.
    return ViewDataBinding.<ItemPttListBinding>inflateInternal(inflater, R.layout.item_ptt_list, root, attachToRoot, component);
  }
}
