/*
 * Declares the typed fields of the dialog_change_ptt_name layout for data binding: a title input
 * with its layout, and cancel and save buttons. The static inflate methods hand inflation to
 * ViewDataBinding, which returns a concrete subclass that fills these fields through the
 * constructor.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.msb.vatan.R;

public abstract class DialogChangePttNameBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final TextInputEditText pttTitle;

  @NonNull
  public final TextInputLayout pttTitleLayout;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * _localFieldCount goes unchanged to ViewDataBinding. The four views must arrive already found,
   * because this constructor does no lookups.
   */
  public DialogChangePttNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton cancelButton, TextInputEditText pttTitle, TextInputLayout pttTitleLayout,
      MaterialButton saveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.pttTitle = pttTitle;
    this.pttTitleLayout = pttTitleLayout;
    this.saveButton = saveButton;
  }

  @NonNull
  public static DialogChangePttNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component from DataBindingUtil, which can be null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogChangePttNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // root and attachToRoot pass through unchanged, so the layout is attached only when the caller
    // asks for it.
    return ViewDataBinding.<DialogChangePttNameBinding>inflateInternal(inflater, R.layout.dialog_change_ptt_name, root, attachToRoot, bindingComponent);
  }
}
