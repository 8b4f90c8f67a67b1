/*
 * Holds direct references to the sixteen required child views of the task-detail layout, plus its
 * LinearLayout root. inflate builds the tree from the layout resource and hands it to bind. bind
 * finds each child by ID in a fixed order, stops at the first absent one, and builds the instance
 * only when all sixteen are present. The completed and pending groups use the same view classes,
 * so the IDs are the only thing that keeps them apart.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.msb.vatan.R;

public final class ActivityTaskDetailBinding implements ViewBinding {
  /**
   * The inflated layout root; getRoot returns this same view.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * The completed fields and the pending fields form matching sets: a MaterialCardView, a
   * LinearLayout container, a section TextView and a show-more TextView. Each set is bound from
   * its own IDs.
   */
  @NonNull
  public final MaterialCardView taskDetailCompletedCard;

  @NonNull
  public final LinearLayout taskDetailCompletedContainer;

  @NonNull
  public final TextView taskDetailCompletedSection;

  @NonNull
  public final TextView taskDetailCompletedShowMore;

  /**
   * Ten of the sixteen children are plain TextViews, told apart only by ID. Exchanging two of
   * their IDs in the layout would still bind without any error.
   */
  @NonNull
  public final TextView taskDetailDescription;

  @NonNull
  public final TextView taskDetailDescriptionToggle;

  @NonNull
  public final TextView taskDetailDueDate;

  @NonNull
  public final TextView taskDetailOnlyoneBadge;

  @NonNull
  public final MaterialCardView taskDetailPendingCard;

  @NonNull
  public final LinearLayout taskDetailPendingContainer;

  @NonNull
  public final TextView taskDetailPendingSection;

  @NonNull
  public final TextView taskDetailPendingShowMore;

  /**
   * Declared as LinearProgressIndicator, so the view with this ID must be of that class or a
   * subclass; otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearProgressIndicator taskDetailProgress;

  @NonNull
  public final TextView taskDetailRatio;

  @NonNull
  public final TextView taskDetailTitle;

  @NonNull
  public final Toolbar taskDetailToolbar;

  /**
   * Stores the views exactly as given, with no checks. bind verifies that each view exists before
   * calling here.
   */
  public ActivityTaskDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView taskDetailCompletedCard,
      @NonNull LinearLayout taskDetailCompletedContainer,
      @NonNull TextView taskDetailCompletedSection,
      @NonNull TextView taskDetailCompletedShowMore, @NonNull TextView taskDetailDescription,
      @NonNull TextView taskDetailDescriptionToggle, @NonNull TextView taskDetailDueDate,
      @NonNull TextView taskDetailOnlyoneBadge, @NonNull MaterialCardView taskDetailPendingCard,
      @NonNull LinearLayout taskDetailPendingContainer, @NonNull TextView taskDetailPendingSection,
      @NonNull TextView taskDetailPendingShowMore,
      @NonNull LinearProgressIndicator taskDetailProgress, @NonNull TextView taskDetailRatio,
      @NonNull TextView taskDetailTitle, @NonNull Toolbar taskDetailToolbar) {
    this.rootView = rootView;
    this.taskDetailCompletedCard = taskDetailCompletedCard;
    this.taskDetailCompletedContainer = taskDetailCompletedContainer;
    this.taskDetailCompletedSection = taskDetailCompletedSection;
    this.taskDetailCompletedShowMore = taskDetailCompletedShowMore;
    this.taskDetailDescription = taskDetailDescription;
    this.taskDetailDescriptionToggle = taskDetailDescriptionToggle;
    this.taskDetailDueDate = taskDetailDueDate;
    this.taskDetailOnlyoneBadge = taskDetailOnlyoneBadge;
    this.taskDetailPendingCard = taskDetailPendingCard;
    this.taskDetailPendingContainer = taskDetailPendingContainer;
    this.taskDetailPendingSection = taskDetailPendingSection;
    this.taskDetailPendingShowMore = taskDetailPendingShowMore;
    this.taskDetailProgress = taskDetailProgress;
    this.taskDetailRatio = taskDetailRatio;
    this.taskDetailTitle = taskDetailTitle;
    this.taskDetailToolbar = taskDetailToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTaskDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTaskDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true. The addView call below does the
    // attaching and then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_task_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTaskDetailBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // id always holds the most recent lookup's ID, so the order below decides what is reported.
    // For example, if both task_detail_ratio and task_detail_title are missing, ratio comes first
    // and is the one named.
    missingId: {
      id = R.id.task_detail_completed_card;
      // findChildViewById searches the views below rootView. A null result breaks out before any
      // later lookup runs.
      MaterialCardView taskDetailCompletedCard = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailCompletedCard == null) {
        break missingId;
      }

      id = R.id.task_detail_completed_container;
      LinearLayout taskDetailCompletedContainer = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailCompletedContainer == null) {
        break missingId;
      }

      id = R.id.task_detail_completed_section;
      TextView taskDetailCompletedSection = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailCompletedSection == null) {
        break missingId;
      }

      id = R.id.task_detail_completed_show_more;
      TextView taskDetailCompletedShowMore = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailCompletedShowMore == null) {
        break missingId;
      }

      id = R.id.task_detail_description;
      TextView taskDetailDescription = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailDescription == null) {
        break missingId;
      }

      id = R.id.task_detail_description_toggle;
      TextView taskDetailDescriptionToggle = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailDescriptionToggle == null) {
        break missingId;
      }

      id = R.id.task_detail_due_date;
      TextView taskDetailDueDate = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailDueDate == null) {
        break missingId;
      }

      id = R.id.task_detail_onlyone_badge;
      TextView taskDetailOnlyoneBadge = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailOnlyoneBadge == null) {
        break missingId;
      }

      id = R.id.task_detail_pending_card;
      MaterialCardView taskDetailPendingCard = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailPendingCard == null) {
        break missingId;
      }

      id = R.id.task_detail_pending_container;
      LinearLayout taskDetailPendingContainer = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailPendingContainer == null) {
        break missingId;
      }

      id = R.id.task_detail_pending_section;
      TextView taskDetailPendingSection = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailPendingSection == null) {
        break missingId;
      }

      id = R.id.task_detail_pending_show_more;
      TextView taskDetailPendingShowMore = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailPendingShowMore == null) {
        break missingId;
      }

      id = R.id.task_detail_progress;
      LinearProgressIndicator taskDetailProgress = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailProgress == null) {
        break missingId;
      }

      id = R.id.task_detail_ratio;
      TextView taskDetailRatio = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailRatio == null) {
        break missingId;
      }

      id = R.id.task_detail_title;
      TextView taskDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailTitle == null) {
        break missingId;
      }

      id = R.id.task_detail_toolbar;
      Toolbar taskDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailToolbar == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityTaskDetailBinding((LinearLayout) rootView, taskDetailCompletedCard,
          taskDetailCompletedContainer, taskDetailCompletedSection, taskDetailCompletedShowMore,
          taskDetailDescription, taskDetailDescriptionToggle, taskDetailDueDate,
          taskDetailOnlyoneBadge, taskDetailPendingCard, taskDetailPendingContainer,
          taskDetailPendingSection, taskDetailPendingShowMore, taskDetailProgress,
          taskDetailRatio, taskDetailTitle, taskDetailToolbar);
    }
    // Runs only after a break. For example, a missing pending container gives a message ending in
    // :id/task_detail_pending_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
