package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import org.msb.vatan.R;

/**
 * Binding of a pending system message row: the text views and the approve and reject buttons
 * PendingApprovalSystemMessagesAdapter fills. It has no bindable variable.
 */
public abstract class ItemPendingApprovalSystemMessageBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton pendingSystemMessageApproveButton;

  @NonNull
  public final TextView pendingSystemMessageApprover;

  @NonNull
  public final TextView pendingSystemMessageRecipient;

  @NonNull
  public final MaterialButton pendingSystemMessageRejectButton;

  @NonNull
  public final TextView pendingSystemMessageSender;

  @NonNull
  public final TextView pendingSystemMessageText;

  @NonNull
  public final TextView pendingSystemMessageTimestamp;

  @NonNull
  public final TextView pendingSystemMessageTitle;

  public ItemPendingApprovalSystemMessageBinding(Object _bindingComponent, View _root, int _localFieldCount, MaterialButton pendingSystemMessageApproveButton, TextView pendingSystemMessageApprover, TextView pendingSystemMessageRecipient, MaterialButton pendingSystemMessageRejectButton, TextView pendingSystemMessageSender, TextView pendingSystemMessageText, TextView pendingSystemMessageTimestamp, TextView pendingSystemMessageTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pendingSystemMessageApproveButton = pendingSystemMessageApproveButton;
    this.pendingSystemMessageApprover = pendingSystemMessageApprover;
    this.pendingSystemMessageRecipient = pendingSystemMessageRecipient;
    this.pendingSystemMessageRejectButton = pendingSystemMessageRejectButton;
    this.pendingSystemMessageSender = pendingSystemMessageSender;
    this.pendingSystemMessageText = pendingSystemMessageText;
    this.pendingSystemMessageTimestamp = pendingSystemMessageTimestamp;
    this.pendingSystemMessageTitle = pendingSystemMessageTitle;
  }

  @NonNull
  public static ItemPendingApprovalSystemMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPendingApprovalSystemMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<ItemPendingApprovalSystemMessageBinding>inflateInternal(inflater, R.layout.item_pending_approval_system_message, root, attachToRoot, component);
  }
}
