/*
 * Declares the views of the PTT settings layout: image views, ConstraintLayout rows, a
 * RecyclerView, text views and two plain Views. None of them carries a binding expression, so the
 * class only holds references set once by a subclass through the constructor. The inflate methods
 * resolve R.layout.fragment_ptt_settings through ViewDataBinding.inflateInternal and cast the
 * result to this type.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;

public abstract class FragmentPttSettingsBinding extends ViewDataBinding {
  public final AppCompatImageView ivAddMemberIcon;

  public final AppCompatImageView ivChannelAvatar;

  public final AppCompatImageView ivEditChannelName;

  public final AppCompatImageView ivPTTBack;

  public final AppCompatImageView ivPTTLeave;

  public final AppCompatImageView ivPTTMute;

  public final ConstraintLayout llAddMember;

  public final ConstraintLayout rowLeave;

  public final ConstraintLayout rowMute;

  public final RecyclerView rvPttMembers;

  public final AppCompatTextView tvMembersTitle;

  public final AppCompatTextView tvMuteLabel;

  public final AppCompatTextView tvPttChannelName;

  public final View vBottomDivider;

  public final View vTopBarDivider;

  /**
   * Takes fifteen views in a fixed order; a subclass must pass its binding slots in exactly this
   * order, or a field ends up holding the wrong view or the cast fails.
   */
  public FragmentPttSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivAddMemberIcon, AppCompatImageView ivChannelAvatar,
      AppCompatImageView ivEditChannelName, AppCompatImageView ivPTTBack,
      AppCompatImageView ivPTTLeave, AppCompatImageView ivPTTMute, ConstraintLayout llAddMember,
      ConstraintLayout rowLeave, ConstraintLayout rowMute, RecyclerView rvPttMembers,
      AppCompatTextView tvMembersTitle, AppCompatTextView tvMuteLabel,
      AppCompatTextView tvPttChannelName, View vBottomDivider, View vTopBarDivider) {
    // _localFieldCount tells the base class how many observed fields to track.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAddMemberIcon = ivAddMemberIcon;
    this.ivChannelAvatar = ivChannelAvatar;
    this.ivEditChannelName = ivEditChannelName;
    this.ivPTTBack = ivPTTBack;
    this.ivPTTLeave = ivPTTLeave;
    this.ivPTTMute = ivPTTMute;
    this.llAddMember = llAddMember;
    this.rowLeave = rowLeave;
    this.rowMute = rowMute;
    this.rvPttMembers = rvPttMembers;
    this.tvMembersTitle = tvMembersTitle;
    this.tvMuteLabel = tvMuteLabel;
    this.tvPttChannelName = tvPttChannelName;
    this.vBottomDivider = vBottomDivider;
    this.vTopBarDivider = vTopBarDivider;
  }

  public static FragmentPttSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPttSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // attachToRoot decides whether the inflated view is added to root; the cast throws if the
    // layout maps to a different binding class.
    return (FragmentPttSettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ptt_settings, root, attachToRoot, component);
  }
}
