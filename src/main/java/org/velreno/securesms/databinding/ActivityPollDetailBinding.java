/*
 * Declares the poll detail layout's RecyclerView and Toolbar fields and its single variable, a
 * PollDetailWrapperModel, and leaves storing and binding to a concrete subclass. inflate builds
 * R.layout.activity_poll_detail through inflateInternal, with no parent and without attaching.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;
import org.velreno.securesms.poll.PollDetailWrapperModel;

public abstract class ActivityPollDetailBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView activityPoolDetailRecyclerView;

  @NonNull
  public final Toolbar activityPoolDetailToolbar;

  /**
   * Last model passed to the setter; the subclass's executeBindings reads it on each pass that
   * rebinds the list.
   */
  public PollDetailWrapperModel mPollDetailWrapperModel;

  public ActivityPollDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView activityPoolDetailRecyclerView, Toolbar activityPoolDetailToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityPoolDetailRecyclerView = activityPoolDetailRecyclerView;
    this.activityPoolDetailToolbar = activityPoolDetailToolbar;
  }

  /**
   * The subclass stores the model, marks it dirty and schedules a rebind; null is accepted and
   * passed on to the list binding.
   */
  public abstract void setPollDetailWrapperModel(@Nullable PollDetailWrapperModel pollDetailWrapperModel);

  @NonNull
  public static ActivityPollDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPollDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the returned root is detached until the caller adds it.
    return ViewDataBinding.<ActivityPollDetailBinding>inflateInternal(inflater, R.layout.activity_poll_detail, null, false, component);
  }
}
