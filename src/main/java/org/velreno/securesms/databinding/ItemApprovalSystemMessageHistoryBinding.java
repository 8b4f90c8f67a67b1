/*
 * Holds direct references to the seven text views of one approval history row and creates that row
 * through the data binding library. Both inflate overloads end in ViewDataBinding.inflateInternal
 * with the item_approval_system_message_history layout, which builds the concrete subclass and
 * hands the views to this constructor. No binding expression writes to these views: the subclass's
 * executeBindings only clears its dirty flag, so any text shown in the row has to be set on these
 * fields directly.
 */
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
 * Binding for item_approval_system_message_history: one decided system message and its status.
 */
public abstract class ItemApprovalSystemMessageHistoryBinding extends ViewDataBinding {
  /**
   * Each view field is final and set once by the constructor, in parameter order; the subclass
   * fills them from mapBindings slots 1 to 7 in the order declared here.
   */
  @NonNull
  public final TextView systemMessageHistoryTitle;

  @NonNull
  public final TextView systemMessageHistoryText;

  @NonNull
  public final TextView systemMessageHistorySender;

  @NonNull
  public final TextView systemMessageHistoryApprover;

  @NonNull
  public final TextView systemMessageHistoryRecipient;

  @NonNull
  public final TextView systemMessageHistoryTimestamp;

  @NonNull
  public final TextView systemMessageHistoryStatus;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the subclass passes 0
   * because this layout observes nothing.
   */
  public ItemApprovalSystemMessageHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView systemMessageHistoryTitle, TextView systemMessageHistoryText, TextView systemMessageHistorySender, TextView systemMessageHistoryApprover, TextView systemMessageHistoryRecipient, TextView systemMessageHistoryTimestamp, TextView systemMessageHistoryStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.systemMessageHistoryTitle = systemMessageHistoryTitle;
    this.systemMessageHistoryText = systemMessageHistoryText;
    this.systemMessageHistorySender = systemMessageHistorySender;
    this.systemMessageHistoryApprover = systemMessageHistoryApprover;
    this.systemMessageHistoryRecipient = systemMessageHistoryRecipient;
    this.systemMessageHistoryTimestamp = systemMessageHistoryTimestamp;
    this.systemMessageHistoryStatus = systemMessageHistoryStatus;
  }

  @NonNull
  public static ItemApprovalSystemMessageHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the app-wide default component from DataBindingUtil, which is null unless one
    // was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemApprovalSystemMessageHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding tied to it; with attachToRoot
    // true the view is added to root, with false root only supplies layout parameters.
    return ViewDataBinding.<ItemApprovalSystemMessageHistoryBinding>inflateInternal(inflater, R.layout.item_approval_system_message_history, root, attachToRoot, component);
  }
}
