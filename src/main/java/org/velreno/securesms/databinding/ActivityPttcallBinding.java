/*
 * Declares typed fields for the views of the call screen layout: a mic button, several status and
 * control icons, channel and speaker text, a fragment container and two ConstraintLayouts. It
 * extends ViewDataBinding but declares no variables or setters, so it only supplies view
 * references. inflate creates R.layout.activity_pttcall through inflateInternal, with no parent
 * and without attaching. The concrete binding returned is the one the data binding component
 * selects for that layout.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.ptt.presentation.call.PTTMicButton;

public abstract class ActivityPttcallBinding extends ViewDataBinding {
  @NonNull
  public final PTTMicButton btnMicButton;

  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final FrameLayout flPTTFragment;

  @NonNull
  public final AppCompatImageView ivChangeAudioSource;

  @NonNull
  public final AppCompatImageView ivConnectionHealth;

  @NonNull
  public final AppCompatImageView ivPTTAlert;

  @NonNull
  public final AppCompatImageView ivPTTBack;

  @NonNull
  public final AppCompatImageView ivPTTChannelConnectionStatus;

  @NonNull
  public final AppCompatImageView ivPTTSettings;

  /**
   * main and clMain are separate ConstraintLayout fields, each bound to its own view in the
   * layout.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final AppCompatTextView tvPTTChannelMemberCount;

  @NonNull
  public final AppCompatTextView tvPTTChannelName;

  @NonNull
  public final AppCompatTextView tvPTTEncrypted;

  @NonNull
  public final AppCompatTextView tvSpeakerName;

  public ActivityPttcallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PTTMicButton btnMicButton, ConstraintLayout clMain, FrameLayout flPTTFragment,
      AppCompatImageView ivChangeAudioSource, AppCompatImageView ivConnectionHealth,
      AppCompatImageView ivPTTAlert, AppCompatImageView ivPTTBack,
      AppCompatImageView ivPTTChannelConnectionStatus, AppCompatImageView ivPTTSettings,
      ConstraintLayout main, AppCompatTextView tvPTTChannelMemberCount,
      AppCompatTextView tvPTTChannelName, AppCompatTextView tvPTTEncrypted,
      AppCompatTextView tvSpeakerName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMicButton = btnMicButton;
    this.clMain = clMain;
    this.flPTTFragment = flPTTFragment;
    this.ivChangeAudioSource = ivChangeAudioSource;
    this.ivConnectionHealth = ivConnectionHealth;
    this.ivPTTAlert = ivPTTAlert;
    this.ivPTTBack = ivPTTBack;
    this.ivPTTChannelConnectionStatus = ivPTTChannelConnectionStatus;
    this.ivPTTSettings = ivPTTSettings;
    this.main = main;
    this.tvPTTChannelMemberCount = tvPTTChannelMemberCount;
    this.tvPTTChannelName = tvPTTChannelName;
    this.tvPTTEncrypted = tvPTTEncrypted;
    this.tvSpeakerName = tvSpeakerName;
  }

  @NonNull
  public static ActivityPttcallBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component registered with DataBindingUtil, which may be null.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPttcallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and not attached, so the root gets no parent layout params and must
    // be attached by the caller.
    return ViewDataBinding.<ActivityPttcallBinding>inflateInternal(inflater, R.layout.activity_pttcall, null, false, component);
  }
}
