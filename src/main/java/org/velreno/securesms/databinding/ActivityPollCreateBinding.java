/*
 * Declares typed fields for the poll creation layout on top of ViewDataBinding and leaves the
 * binding logic to a concrete subclass. inflate hands R.layout.activity_poll_create to
 * inflateInternal with no parent. inflateInternal creates the concrete class for that layout
 * through the data binding component. This type declares no layout variables and no setters.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.msb.vatan.R;

public abstract class ActivityPollCreateBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton activityPollSendFab;

  @NonNull
  public final Toolbar activityPollToolbar;

  @NonNull
  public final SwitchCompat activityPoolAllowMultipleSelectSwitch;

  @NonNull
  public final EditText activityPoolQuestionEditText;

  @NonNull
  public final RecyclerView activityPoolRecyclerView;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; the concrete class
   * for this layout passes 0.
   */
  public ActivityPollCreateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton activityPollSendFab, Toolbar activityPollToolbar,
      SwitchCompat activityPoolAllowMultipleSelectSwitch, EditText activityPoolQuestionEditText,
      RecyclerView activityPoolRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityPollSendFab = activityPollSendFab;
    this.activityPollToolbar = activityPollToolbar;
    this.activityPoolAllowMultipleSelectSwitch = activityPoolAllowMultipleSelectSwitch;
    this.activityPoolQuestionEditText = activityPoolQuestionEditText;
    this.activityPoolRecyclerView = activityPoolRecyclerView;
  }

  @NonNull
  public static ActivityPollCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component registered with DataBindingUtil, which may be null when none has
    // been set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPollCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // hierarchy itself.
    return ViewDataBinding.<ActivityPollCreateBinding>inflateInternal(inflater, R.layout.activity_poll_create, null, false, component);
  }
}
