/*
 * Declares the views of the pending-approval system messages layout: the binding of an included
 * switch layout, the LinearLayout holding it, and a ViewPager2. A subclass fills the final fields
 * through the constructor. The inflate methods hand
 * R.layout.fragment_pending_approval_system_messages to ViewDataBinding.inflateInternal and cast
 * the binding it returns to this type.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import org.msb.vatan.R;

public abstract class FragmentPendingApprovalSystemMessagesBinding extends ViewDataBinding {
  /**
   * Binding of the included layout, so that layout's views are reached through this object rather
   * than as fields here.
   */
  public final LabeledApprovalSystemMessagesSwitchLayoutBinding labeledSwitch;

  public final LinearLayout pendingSystemMessagesSwitchContainer;

  public final ViewPager2 pendingSystemMessagesViewPager;

  public FragmentPendingApprovalSystemMessagesBinding(Object _bindingComponent, View _root,
      int _localFieldCount,
      LabeledApprovalSystemMessagesSwitchLayoutBinding labeledSwitch,
      LinearLayout pendingSystemMessagesSwitchContainer,
      ViewPager2 pendingSystemMessagesViewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.labeledSwitch = labeledSwitch;
    this.pendingSystemMessagesSwitchContainer = pendingSystemMessagesSwitchContainer;
    this.pendingSystemMessagesViewPager = pendingSystemMessagesViewPager;
  }

  public static FragmentPendingApprovalSystemMessagesBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPendingApprovalSystemMessagesBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object component) {
    // attachToRoot decides whether the inflated view is added to root; the cast throws if the
    // layout maps to a different binding class.
    return (FragmentPendingApprovalSystemMessagesBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pending_approval_system_messages, root, attachToRoot, component);
  }
}
