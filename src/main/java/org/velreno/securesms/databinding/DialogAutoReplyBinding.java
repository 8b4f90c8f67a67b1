/*
 * Declares the typed fields of the dialog_auto_reply layout for data binding: a text input for the
 * reply message, a card, and cancel and save buttons. Inflation goes through ViewDataBinding, and
 * the concrete subclass fills the fields through the constructor.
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
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import org.msb.vatan.R;

public abstract class DialogAutoReplyBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText autoReplyMessage;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialCardView messageCard;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * _localFieldCount passes unchanged to ViewDataBinding. The four views must arrive already
   * found, because this constructor does no lookups.
   */
  public DialogAutoReplyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText autoReplyMessage, MaterialButton cancelButton,
      MaterialCardView messageCard, MaterialButton saveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoReplyMessage = autoReplyMessage;
    this.cancelButton = cancelButton;
    this.messageCard = messageCard;
    this.saveButton = saveButton;
  }

  @NonNull
  public static DialogAutoReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Takes the default component from DataBindingUtil, which can be null, and then follows the
    // same path as the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAutoReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Unlike the ViewBinding classes, parent handling and attaching are left to the library, which
    // receives root and attachToRoot as given.
    return ViewDataBinding.<DialogAutoReplyBinding>inflateInternal(inflater, R.layout.dialog_auto_reply, root, attachToRoot, bindingComponent);
  }
}
