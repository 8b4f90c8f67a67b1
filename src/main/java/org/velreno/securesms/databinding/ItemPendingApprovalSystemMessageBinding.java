/*
 * Holds references to the six text views and the approve and reject buttons of one row waiting for
 * a decision, and creates the row through the data binding library. Both inflate overloads end in
 * ViewDataBinding.inflateInternal with item_pending_approval_system_message, which builds the
 * concrete subclass and hands the views to this constructor. The layout declares no variables, so
 * the binding attaches nothing to the buttons; click handling has to be set on these fields.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * Binding for item_pending_approval_system_message: one system message waiting for approval, with approve and reject buttons.
 */
public abstract class ItemPendingApprovalSystemMessageBinding extends ViewDataBinding {
  /**
   * Final and set once by the constructor; the subclass fills it from mapBindings slot 1, and the
   * following fields take slots 2 to 8 in declaration order.
   */
  @NonNull
  public final TextView pendingSystemMessageTitle;

  @NonNull
  public final TextView pendingSystemMessageText;

  @NonNull
  public final TextView pendingSystemMessageSender;

  @NonNull
  public final TextView pendingSystemMessageApprover;

  @NonNull
  public final TextView pendingSystemMessageRecipient;

  @NonNull
  public final TextView pendingSystemMessageTimestamp;

  /**
   * The subclass casts slots 7 and 8 to MaterialButton, so both button ids must be MaterialButton
   * views in the layout or construction throws ClassCastException.
   */
  @NonNull
  public final MaterialButton pendingSystemMessageApproveButton;

  @NonNull
  public final MaterialButton pendingSystemMessageRejectButton;

  /**
   * The subclass passes 0 for _localFieldCount, since no observable field is watched.
   */
  public ItemPendingApprovalSystemMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView pendingSystemMessageTitle, TextView pendingSystemMessageText, TextView pendingSystemMessageSender, TextView pendingSystemMessageApprover, TextView pendingSystemMessageRecipient, TextView pendingSystemMessageTimestamp, MaterialButton pendingSystemMessageApproveButton, MaterialButton pendingSystemMessageRejectButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pendingSystemMessageTitle = pendingSystemMessageTitle;
    this.pendingSystemMessageText = pendingSystemMessageText;
    this.pendingSystemMessageSender = pendingSystemMessageSender;
    this.pendingSystemMessageApprover = pendingSystemMessageApprover;
    this.pendingSystemMessageRecipient = pendingSystemMessageRecipient;
    this.pendingSystemMessageTimestamp = pendingSystemMessageTimestamp;
    this.pendingSystemMessageApproveButton = pendingSystemMessageApproveButton;
    this.pendingSystemMessageRejectButton = pendingSystemMessageRejectButton;
  }

  @NonNull
  public static ItemPendingApprovalSystemMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which stays null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPendingApprovalSystemMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only lends layout parameters and the new view is not added to
    // it.
    return ViewDataBinding.<ItemPendingApprovalSystemMessageBinding>inflateInternal(inflater, R.layout.item_pending_approval_system_message, root, attachToRoot, component);
  }
}
