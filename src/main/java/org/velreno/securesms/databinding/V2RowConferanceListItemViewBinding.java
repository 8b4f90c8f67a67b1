/*
 * Declares the view references and a Recipient variable for a conference participant row, with
 * static inflate methods for its layout. A concrete subclass implements setRecipient and fills the
 * avatar and caller name. The buttons are exposed only as references; the binding gives them no
 * values.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.recipients.Recipient;

public abstract class V2RowConferanceListItemViewBinding extends ViewDataBinding {
  /**
   * Filled from the recipient by an avatar extension in the implementation, which passes the
   * recipient even when it is null.
   */
  @NonNull
  public final AvatarImageView callLogDetailAvatar;

  /**
   * The holder and both buttons are located by ID only and receive no bound values.
   */
  @NonNull
  public final LinearLayout callLogDetailButtonsHolder;

  @NonNull
  public final ImageButton callLogDetailCallButton;

  /**
   * Shows the recipient's display name, or null text when no recipient is set.
   */
  @NonNull
  public final TextView callLogDetailCaller;

  @NonNull
  public final ImageButton callLogDetailVideoCallButton;

  /**
   * Written by the subclass setter and read in executeBindings; null until set.
   */
  public Recipient mRecipient;

  public V2RowConferanceListItemViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AvatarImageView callLogDetailAvatar,
      LinearLayout callLogDetailButtonsHolder, ImageButton callLogDetailCallButton,
      TextView callLogDetailCaller, ImageButton callLogDetailVideoCallButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callLogDetailAvatar = callLogDetailAvatar;
    this.callLogDetailButtonsHolder = callLogDetailButtonsHolder;
    this.callLogDetailCallButton = callLogDetailCallButton;
    this.callLogDetailCaller = callLogDetailCaller;
    this.callLogDetailVideoCallButton = callLogDetailVideoCallButton;
  }

  /**
   * The implementation stores the recipient, marks it dirty and requests a rebind.
   */
  public abstract void setRecipient(@Nullable Recipient recipient);

  @NonNull
  public static V2RowConferanceListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowConferanceListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the conference row layout under root, attaching it only if attachToRoot is true.
    return ViewDataBinding.<V2RowConferanceListItemViewBinding>inflateInternal(inflater, R.layout.v2_row_conferance_list_item_view, root, attachToRoot, component);
  }
}
