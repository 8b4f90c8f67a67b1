/*
 * Declares the data-binding type for one option row in a poll view: a radio button for choosing
 * the option, its name, a vote count, a linear progress indicator and two avatar views, arranged
 * with a ConstraintLayout barrier. No binding variables are declared here, so callers set each
 * view directly through these fields once inflate has built the row from
 * row_poll_view_option_item.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;

public abstract class RowPollViewOptionItemBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Barrier draws nothing and only positions other views; it is exposed like
   * the visible views.
   */
  @NonNull
  public final Barrier barrier;

  /**
   * There are two separate avatar fields, one before last and one last, and each is set through
   * its own reference.
   */
  @NonNull
  public final AvatarImageView rowPollViewOptionAvatarViewBeforeLast;

  @NonNull
  public final AvatarImageView rowPollViewOptionAvatarViewLast;

  @NonNull
  public final TextView rowPollViewOptionNameTextView;

  /**
   * A Material LinearProgressIndicator, whose progress is set through this reference.
   */
  @NonNull
  public final LinearProgressIndicator rowPollViewOptionProgressIndicator;

  @NonNull
  public final RadioButton rowPollViewOptionSelectRadioButton;

  @NonNull
  public final TextView rowPollViewOptionVoteCount;

  public RowPollViewOptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, AvatarImageView rowPollViewOptionAvatarViewBeforeLast,
      AvatarImageView rowPollViewOptionAvatarViewLast, TextView rowPollViewOptionNameTextView,
      LinearProgressIndicator rowPollViewOptionProgressIndicator,
      RadioButton rowPollViewOptionSelectRadioButton, TextView rowPollViewOptionVoteCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.rowPollViewOptionAvatarViewBeforeLast = rowPollViewOptionAvatarViewBeforeLast;
    this.rowPollViewOptionAvatarViewLast = rowPollViewOptionAvatarViewLast;
    this.rowPollViewOptionNameTextView = rowPollViewOptionNameTextView;
    this.rowPollViewOptionProgressIndicator = rowPollViewOptionProgressIndicator;
    this.rowPollViewOptionSelectRadioButton = rowPollViewOptionSelectRadioButton;
    this.rowPollViewOptionVoteCount = rowPollViewOptionVoteCount;
  }

  @NonNull
  public static RowPollViewOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the library's default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowPollViewOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates row_poll_view_option_item and returns the binding built for it; attachToRoot
    // decides whether the view is added to root.
    return ViewDataBinding.<RowPollViewOptionItemBinding>inflateInternal(inflater, R.layout.row_poll_view_option_item, root, attachToRoot, component);
  }
}
