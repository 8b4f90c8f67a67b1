package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * Binding of a system message history row: the text views SystemMessagesHistoryAdapter fills.
 * It has no bindable variable.
 */
public abstract class ItemApprovalSystemMessageHistoryBinding extends ViewDataBinding {
  @NonNull
  public final TextView systemMessageHistoryApprover;

  @NonNull
  public final TextView systemMessageHistoryRecipient;

  @NonNull
  public final TextView systemMessageHistorySender;

  @NonNull
  public final TextView systemMessageHistoryStatus;

  @NonNull
  public final TextView systemMessageHistoryText;

  @NonNull
  public final TextView systemMessageHistoryTimestamp;

  @NonNull
  public final TextView systemMessageHistoryTitle;

  public ItemApprovalSystemMessageHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView systemMessageHistoryApprover, TextView systemMessageHistoryRecipient, TextView systemMessageHistorySender, TextView systemMessageHistoryStatus, TextView systemMessageHistoryText, TextView systemMessageHistoryTimestamp, TextView systemMessageHistoryTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.systemMessageHistoryApprover = systemMessageHistoryApprover;
    this.systemMessageHistoryRecipient = systemMessageHistoryRecipient;
    this.systemMessageHistorySender = systemMessageHistorySender;
    this.systemMessageHistoryStatus = systemMessageHistoryStatus;
    this.systemMessageHistoryText = systemMessageHistoryText;
    this.systemMessageHistoryTimestamp = systemMessageHistoryTimestamp;
    this.systemMessageHistoryTitle = systemMessageHistoryTitle;
  }

  @NonNull
  public static ItemApprovalSystemMessageHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemApprovalSystemMessageHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<ItemApprovalSystemMessageHistoryBinding>inflateInternal(inflater, R.layout.item_approval_system_message_history, root, attachToRoot, component);
  }
}
