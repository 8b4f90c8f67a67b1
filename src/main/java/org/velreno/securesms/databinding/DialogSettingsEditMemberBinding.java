/*
 * Declares the typed view fields of the dialog_settings_edit_member layout and the static inflate
 * entry points for it. A concrete subclass passes the views it finds to the constructor, which
 * stores them in final fields, so each field is set once and never changes. The three-argument
 * inflate supplies the default binding component and delegates to the four-argument form. That
 * form inflates the layout resource through ViewDataBinding.inflateInternal and returns the
 * binding typed as this class.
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

import com.google.android.material.button.MaterialButton;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;

/**
 * Abstract data-binding base for dialog_settings_edit_member: the member's avatar, name and role
 * and the four action buttons.
 */
public abstract class DialogSettingsEditMemberBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnMakeAdmin;

  @NonNull
  public final MaterialButton btnRemoveAdmin;

  @NonNull
  public final MaterialButton btnRemoveFromChannel;

  @NonNull
  public final AvatarImageView ivMemberAvatar;

  @NonNull
  public final AppCompatTextView tvMemberLevel;

  @NonNull
  public final AppCompatTextView tvMemberName;

  /**
   * The parameters are in alphabetical field order, not layout order. Four MaterialButton
   * parameters sit side by side, so passing them in the wrong order still compiles but wires the
   * wrong buttons. The local field count goes straight to ViewDataBinding and tells it how many
   * observable fields the subclass tracks.
   */
  public DialogSettingsEditMemberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnCancel, MaterialButton btnMakeAdmin, MaterialButton btnRemoveAdmin,
      MaterialButton btnRemoveFromChannel, AvatarImageView ivMemberAvatar,
      AppCompatTextView tvMemberLevel, AppCompatTextView tvMemberName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnMakeAdmin = btnMakeAdmin;
    this.btnRemoveAdmin = btnRemoveAdmin;
    this.btnRemoveFromChannel = btnRemoveFromChannel;
    this.ivMemberAvatar = ivMemberAvatar;
    this.tvMemberLevel = tvMemberLevel;
    this.tvMemberName = tvMemberName;
  }

  @NonNull
  public static DialogSettingsEditMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil's default component is null unless the app installs one, so by default no
    // binding component is used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSettingsEditMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root. Otherwise root only supplies
    // layout parameters, and a null root gives none.
    return ViewDataBinding.<DialogSettingsEditMemberBinding>inflateInternal(inflater, R.layout.dialog_settings_edit_member, root, attachToRoot, component);
  }
}
