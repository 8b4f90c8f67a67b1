/*
 * Gives typed references to the eighteen child views of the activity_exam_results layout, plus its
 * LinearLayout root. Either inflate overload builds the layout and hands the root to bind. bind
 * finds each view by id, following the alphabetical order of the ids, and builds the binding only
 * when every lookup succeeds. The first id that finds nothing is turned into its resource name and
 * thrown in a NullPointerException, so a returned binding has no null fields. Views are stored
 * once and never replaced, so a binding only tracks the tree it was bound to.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import org.msb.vatan.R;

/**
 * View binding for the exam results screen.
 *
 * <ul>
 *   <li>Toolbar.</li>
 *   <li>Participation indicator (circular progress + caption).</li>
 *   <li>Finishers / non-finishers sections, each with a "more" text.</li>
 *   <li>Bottom bar: end-exam + preview buttons, ended-info text.</li>
 * </ul>
 */
public final class ActivityExamResultsBinding implements ViewBinding {

  /**
   * Root of the layout. bind casts the given view to LinearLayout, so any other root type fails
   * with a ClassCastException before the constructor runs.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Each field below holds the view found under the root by the matching exam_results_* id, and is
   * non-null in any binding that bind returns.
   */
  @NonNull
  public final LinearLayout examResultsBottomBar;

  @NonNull
  public final NestedScrollView examResultsCreatorScroll;

  @NonNull
  public final MaterialButton examResultsEndButton;

  @NonNull
  public final TextView examResultsEndedInfo;

  @NonNull
  public final TextView examResultsExamTitle;

  /**
   * The finishers and non-finishers groups each have a card, a section text, a recycler and a
   * "more" text. All eight are looked up separately, so one missing member fails the whole bind.
   */
  @NonNull
  public final MaterialCardView examResultsFinishersCard;

  @NonNull
  public final TextView examResultsFinishersMore;

  @NonNull
  public final RecyclerView examResultsFinishersRecycler;

  @NonNull
  public final TextView examResultsFinishersSection;

  @NonNull
  public final TextView examResultsMeta;

  @NonNull
  public final MaterialCardView examResultsNonFinishersCard;

  @NonNull
  public final TextView examResultsNonFinishersMore;

  @NonNull
  public final RecyclerView examResultsNonFinishersRecycler;

  @NonNull
  public final TextView examResultsNonFinishersSection;

  /**
   * The layout must declare this id as a CircularProgressIndicator or a subclass, or the typed
   * lookup in bind throws a ClassCastException.
   */
  @NonNull
  public final CircularProgressIndicator examResultsParticipationBar;

  @NonNull
  public final TextView examResultsParticipationCount;

  @NonNull
  public final MaterialButton examResultsPreviewButton;

  @NonNull
  public final Toolbar examResultsToolbar;

  /**
   * Copies nineteen references into final fields with no checks. Any caller other than bind must
   * guarantee non-null views itself.
   */
  public ActivityExamResultsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout examResultsBottomBar,
      @NonNull NestedScrollView examResultsCreatorScroll,
      @NonNull MaterialButton examResultsEndButton, @NonNull TextView examResultsEndedInfo,
      @NonNull TextView examResultsExamTitle, @NonNull MaterialCardView examResultsFinishersCard,
      @NonNull TextView examResultsFinishersMore,
      @NonNull RecyclerView examResultsFinishersRecycler,
      @NonNull TextView examResultsFinishersSection, @NonNull TextView examResultsMeta,
      @NonNull MaterialCardView examResultsNonFinishersCard,
      @NonNull TextView examResultsNonFinishersMore,
      @NonNull RecyclerView examResultsNonFinishersRecycler,
      @NonNull TextView examResultsNonFinishersSection,
      @NonNull CircularProgressIndicator examResultsParticipationBar,
      @NonNull TextView examResultsParticipationCount,
      @NonNull MaterialButton examResultsPreviewButton, @NonNull Toolbar examResultsToolbar) {
    this.rootView = rootView;
    this.examResultsBottomBar = examResultsBottomBar;
    this.examResultsCreatorScroll = examResultsCreatorScroll;
    this.examResultsEndButton = examResultsEndButton;
    this.examResultsEndedInfo = examResultsEndedInfo;
    this.examResultsExamTitle = examResultsExamTitle;
    this.examResultsFinishersCard = examResultsFinishersCard;
    this.examResultsFinishersMore = examResultsFinishersMore;
    this.examResultsFinishersRecycler = examResultsFinishersRecycler;
    this.examResultsFinishersSection = examResultsFinishersSection;
    this.examResultsMeta = examResultsMeta;
    this.examResultsNonFinishersCard = examResultsNonFinishersCard;
    this.examResultsNonFinishersMore = examResultsNonFinishersMore;
    this.examResultsNonFinishersRecycler = examResultsNonFinishersRecycler;
    this.examResultsNonFinishersSection = examResultsNonFinishersSection;
    this.examResultsParticipationBar = examResultsParticipationBar;
    this.examResultsParticipationCount = examResultsParticipationCount;
    this.examResultsPreviewButton = examResultsPreviewButton;
    this.examResultsToolbar = examResultsToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root passed to the constructor, the same instance on each call.
    return rootView;
  }

  @NonNull
  public static ActivityExamResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the root's XML layout params are not
    // applied to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExamResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false: with true, inflate would return the parent rather than the new
    // root. Passing the parent still lets it supply the root's layout params, and attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.activity_exam_results, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExamResultsBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so the error after the block can name it. For example, if
    // exam_results_meta is the first absent view, nine lookups pass and id is left at the meta id.
    int id;
    // Every failed lookup breaks out of this labelled block. Falling through to its return is the
    // only way to get a binding, and leaving it early always leads to the throw.
    missingId: {
      id = R.id.exam_results_bottom_bar;
      // findChildViewById is generic, so each declared local type sets the cast. A view with the
      // right id but the wrong type throws ClassCastException here instead of taking the break.
      LinearLayout examResultsBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (examResultsBottomBar == null) {
        break missingId;
      }

      id = R.id.exam_results_creator_scroll;
      NestedScrollView examResultsCreatorScroll = ViewBindings.findChildViewById(rootView, id);
      if (examResultsCreatorScroll == null) {
        break missingId;
      }

      id = R.id.exam_results_end_button;
      MaterialButton examResultsEndButton = ViewBindings.findChildViewById(rootView, id);
      if (examResultsEndButton == null) {
        break missingId;
      }

      id = R.id.exam_results_ended_info;
      TextView examResultsEndedInfo = ViewBindings.findChildViewById(rootView, id);
      if (examResultsEndedInfo == null) {
        break missingId;
      }

      id = R.id.exam_results_exam_title;
      TextView examResultsExamTitle = ViewBindings.findChildViewById(rootView, id);
      if (examResultsExamTitle == null) {
        break missingId;
      }

      id = R.id.exam_results_finishers_card;
      MaterialCardView examResultsFinishersCard = ViewBindings.findChildViewById(rootView, id);
      if (examResultsFinishersCard == null) {
        break missingId;
      }

      id = R.id.exam_results_finishers_more;
      TextView examResultsFinishersMore = ViewBindings.findChildViewById(rootView, id);
      if (examResultsFinishersMore == null) {
        break missingId;
      }

      id = R.id.exam_results_finishers_recycler;
      RecyclerView examResultsFinishersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (examResultsFinishersRecycler == null) {
        break missingId;
      }

      id = R.id.exam_results_finishers_section;
      TextView examResultsFinishersSection = ViewBindings.findChildViewById(rootView, id);
      if (examResultsFinishersSection == null) {
        break missingId;
      }

      id = R.id.exam_results_meta;
      TextView examResultsMeta = ViewBindings.findChildViewById(rootView, id);
      if (examResultsMeta == null) {
        break missingId;
      }

      id = R.id.exam_results_non_finishers_card;
      MaterialCardView examResultsNonFinishersCard = ViewBindings.findChildViewById(rootView, id);
      if (examResultsNonFinishersCard == null) {
        break missingId;
      }

      id = R.id.exam_results_non_finishers_more;
      TextView examResultsNonFinishersMore = ViewBindings.findChildViewById(rootView, id);
      if (examResultsNonFinishersMore == null) {
        break missingId;
      }

      id = R.id.exam_results_non_finishers_recycler;
      RecyclerView examResultsNonFinishersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (examResultsNonFinishersRecycler == null) {
        break missingId;
      }

      id = R.id.exam_results_non_finishers_section;
      TextView examResultsNonFinishersSection = ViewBindings.findChildViewById(rootView, id);
      if (examResultsNonFinishersSection == null) {
        break missingId;
      }

      id = R.id.exam_results_participation_bar;
      // The narrow CircularProgressIndicator type here is what lets callers use its progress API
      // without their own casts.
      CircularProgressIndicator examResultsParticipationBar = ViewBindings.findChildViewById(rootView, id);
      if (examResultsParticipationBar == null) {
        break missingId;
      }

      id = R.id.exam_results_participation_count;
      TextView examResultsParticipationCount = ViewBindings.findChildViewById(rootView, id);
      if (examResultsParticipationCount == null) {
        break missingId;
      }

      id = R.id.exam_results_preview_button;
      MaterialButton examResultsPreviewButton = ViewBindings.findChildViewById(rootView, id);
      if (examResultsPreviewButton == null) {
        break missingId;
      }

      id = R.id.exam_results_toolbar;
      Toolbar examResultsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (examResultsToolbar == null) {
        break missingId;
      }

      // Reached only with all eighteen lookups non-null. The cast of the root to LinearLayout
      // happens while building the arguments.
      return new ActivityExamResultsBinding((LinearLayout) rootView, examResultsBottomBar,
          examResultsCreatorScroll, examResultsEndButton, examResultsEndedInfo,
          examResultsExamTitle, examResultsFinishersCard, examResultsFinishersMore,
          examResultsFinishersRecycler, examResultsFinishersSection, examResultsMeta,
          examResultsNonFinishersCard, examResultsNonFinishersMore,
          examResultsNonFinishersRecycler, examResultsNonFinishersSection,
          examResultsParticipationBar, examResultsParticipationCount, examResultsPreviewButton,
          examResultsToolbar);
    }
    // getResourceName gives the package:type/name form of the first unfound id. For example, a
    // layout lacking only exam_results_toolbar passes seventeen lookups and reports a name ending
    // in id/exam_results_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absent view as a NullPointerException whose message is built with concat from
    // the name above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
