/*
 * Gives typed access to a member row of the item_ptt_settings_member layout: an avatar and two
 * FromTextView fields. The inflate overloads delegate to ViewDataBinding.inflateInternal with that
 * layout resource. The constructor of the returned binding fills the three final fields once.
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
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.FromTextView;

public abstract class ItemPttSettingsMemberBinding extends ViewDataBinding {
  @NonNull
  public final FromTextView ftvMemberLevel;

  @NonNull
  public final FromTextView ftvMemberName;

  @NonNull
  public final AvatarImageView ivMemberAvatar;

  /**
   * The parameters run level, name, avatar. The subclass passes bindings[3], bindings[2] and
   * bindings[1] in that order, which is the reverse of the slots in its ID table.
   */
  public ItemPttSettingsMemberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FromTextView ftvMemberLevel, FromTextView ftvMemberName, AvatarImageView ivMemberAvatar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ftvMemberLevel = ftvMemberLevel;
    this.ftvMemberName = ftvMemberName;
    this.ivMemberAvatar = ivMemberAvatar;
  }

  @NonNull
  public static ItemPttSettingsMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component, matching the four-argument overload when none
    // is set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPttSettingsMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The result is cast to ItemPttSettingsMemberBinding; the library decides the concrete type
    // for R.layout.item_ptt_settings_member.
    return ViewDataBinding.<ItemPttSettingsMemberBinding>inflateInternal(inflater, R.layout.item_ptt_settings_member, root, attachToRoot, component);
  }
}
