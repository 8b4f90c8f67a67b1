/*
 * Exposes the switch and its pending and history labels from
 * labeled_approval_system_messages_switch_layout. Instances come from inflating the layout, with
 * or without a parent, or from bind on a view already inflated from it. Each path goes through the
 * data binding library, which returns the binding object for that layout id. The overloads without
 * a component argument fill it in with the default from DataBindingUtil.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * Binding for labeled_approval_system_messages_switch_layout: the switch between its pending and
 * history labels. The layout has no variables.
 */
public abstract class LabeledApprovalSystemMessagesSwitchLayoutBinding extends ViewDataBinding {
  /**
   * Set once by the constructor, like the two labels below.
   */
  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final TextView tvHistory;

  @NonNull
  public final TextView tvPending;

  /**
   * Protected, so only a subclass can create an instance; callers go through inflate or bind.
   */
  protected LabeledApprovalSystemMessagesSwitchLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SwitchCompat switchView, TextView tvHistory, TextView tvPending) {
    super(_bindingComponent, _root, _localFieldCount);
    this.switchView = switchView;
    this.tvHistory = tvHistory;
    this.tvPending = tvPending;
  }

  @NonNull
  public static LabeledApprovalSystemMessagesSwitchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component from DataBindingUtil, null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LabeledApprovalSystemMessagesSwitchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates into root; with attachToRoot true the new view is also added to root.
    return ViewDataBinding.<LabeledApprovalSystemMessagesSwitchLayoutBinding>inflateInternal(inflater, R.layout.labeled_approval_system_messages_switch_layout, root, attachToRoot, component);
  }

  @NonNull
  public static LabeledApprovalSystemMessagesSwitchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless form, for a view that is added to a container afterwards.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LabeledApprovalSystemMessagesSwitchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with false means there is no parent, so the root gets no layout parameters from
    // one.
    return ViewDataBinding.<LabeledApprovalSystemMessagesSwitchLayoutBinding>inflateInternal(inflater, R.layout.labeled_approval_system_messages_switch_layout, null, false, component);
  }

  public static LabeledApprovalSystemMessagesSwitchLayoutBinding bind(@NonNull View view) {
    // Binds an existing view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LabeledApprovalSystemMessagesSwitchLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind resolves the binding for this layout id over view and the
    // result is cast, so view must have been inflated from this layout.
    return (LabeledApprovalSystemMessagesSwitchLayoutBinding)bind(component, view, R.layout.labeled_approval_system_messages_switch_layout);
  }
}
