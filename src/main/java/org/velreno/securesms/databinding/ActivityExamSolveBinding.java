/*
 * Gives typed references to every view of the exam-solving layout, so screen code needs no id
 * lookups of its own. Callers get an instance from inflate, which builds
 * R.layout.activity_exam_solve and passes the new root to bind, or call bind on a tree that is
 * already inflated. bind finds each required child by id in a fixed order and builds the object
 * only when every one is present. The first absent id ends the search with a NullPointerException
 * naming that resource. The root must be a LinearLayout because bind casts it to one.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.msb.vatan.R;

/**
 * Every field is final and set once in the constructor, so an instance keeps pointing at the same
 * view objects for its whole life.
 */
public final class ActivityExamSolveBinding implements ViewBinding {
  /**
   * Root of the layout and the value of getRoot; bind gets it by casting the view it was handed.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView examSolveCountdown;

  @NonNull
  public final MaterialButton examSolveNext;

  @NonNull
  public final LinearLayout examSolveOptions;

  @NonNull
  public final MaterialButton examSolvePrevious;

  @NonNull
  public final TextView examSolveQuestion;

  @NonNull
  public final TextView examSolveQuestionLabel;

  @NonNull
  public final TextView examSolveScore;

  @NonNull
  public final TextView examSolveScoreDate;

  @NonNull
  public final LinearLayout examSolveScoreHeader;

  @NonNull
  public final TextView examSolveScoreName;

  @NonNull
  public final TextView examSolveStatBlank;

  @NonNull
  public final TextView examSolveStatCorrect;

  @NonNull
  public final TextView examSolveStatWrong;

  @NonNull
  public final TextView examSolveStatusPill;

  @NonNull
  public final RecyclerView examSolveStrip;

  @NonNull
  public final MaterialButton examSolveSubmit;

  @NonNull
  public final Toolbar examSolveToolbar;

  /**
   * Stores the views as given, with no checks; the non-null guarantee on the fields comes from
   * bind, which calls this only after all lookups succeed.
   */
  public ActivityExamSolveBinding(@NonNull LinearLayout rootView,
      @NonNull TextView examSolveCountdown, @NonNull MaterialButton examSolveNext,
      @NonNull LinearLayout examSolveOptions, @NonNull MaterialButton examSolvePrevious,
      @NonNull TextView examSolveQuestion, @NonNull TextView examSolveQuestionLabel,
      @NonNull TextView examSolveScore, @NonNull TextView examSolveScoreDate,
      @NonNull LinearLayout examSolveScoreHeader, @NonNull TextView examSolveScoreName,
      @NonNull TextView examSolveStatBlank, @NonNull TextView examSolveStatCorrect,
      @NonNull TextView examSolveStatWrong, @NonNull TextView examSolveStatusPill,
      @NonNull RecyclerView examSolveStrip, @NonNull MaterialButton examSolveSubmit,
      @NonNull Toolbar examSolveToolbar) {
    this.rootView = rootView;
    this.examSolveCountdown = examSolveCountdown;
    this.examSolveNext = examSolveNext;
    this.examSolveOptions = examSolveOptions;
    this.examSolvePrevious = examSolvePrevious;
    this.examSolveQuestion = examSolveQuestion;
    this.examSolveQuestionLabel = examSolveQuestionLabel;
    this.examSolveScore = examSolveScore;
    this.examSolveScoreDate = examSolveScoreDate;
    this.examSolveScoreHeader = examSolveScoreHeader;
    this.examSolveScoreName = examSolveScoreName;
    this.examSolveStatBlank = examSolveStatBlank;
    this.examSolveStatCorrect = examSolveStatCorrect;
    this.examSolveStatWrong = examSolveStatWrong;
    this.examSolveStatusPill = examSolveStatusPill;
    this.examSolveStrip = examSolveStrip;
    this.examSolveSubmit = examSolveSubmit;
    this.examSolveToolbar = examSolveToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the root is left detached and the caller must add getRoot()
   * to a hierarchy itself.
   */
  @NonNull
  public static ActivityExamSolveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExamSolveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root itself rather than
    // the parent; parent is still used to resolve the root's layout params, and attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.activity_exam_solve, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws; the one-argument
    // inflate avoids this by passing false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExamSolveBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id that was not
    // found, which the error path turns into a resource name.
    int id;
    // Each lookup breaks out of this block on the first null and skips the constructor; the return
    // is reached only when all seventeen children are found.
    missingId: {
      id = R.id.exam_solve_countdown;
      // findChildViewById searches the descendants of rootView and returns a generic type, so a
      // view of another class under this id fails with ClassCastException at this assignment, not
      // with the missing-id error.
      TextView examSolveCountdown = ViewBindings.findChildViewById(rootView, id);
      if (examSolveCountdown == null) {
        break missingId;
      }

      id = R.id.exam_solve_next;
      MaterialButton examSolveNext = ViewBindings.findChildViewById(rootView, id);
      if (examSolveNext == null) {
        break missingId;
      }

      id = R.id.exam_solve_options;
      LinearLayout examSolveOptions = ViewBindings.findChildViewById(rootView, id);
      if (examSolveOptions == null) {
        break missingId;
      }

      id = R.id.exam_solve_previous;
      MaterialButton examSolvePrevious = ViewBindings.findChildViewById(rootView, id);
      if (examSolvePrevious == null) {
        break missingId;
      }

      id = R.id.exam_solve_question;
      TextView examSolveQuestion = ViewBindings.findChildViewById(rootView, id);
      if (examSolveQuestion == null) {
        break missingId;
      }

      id = R.id.exam_solve_question_label;
      TextView examSolveQuestionLabel = ViewBindings.findChildViewById(rootView, id);
      if (examSolveQuestionLabel == null) {
        break missingId;
      }

      id = R.id.exam_solve_score;
      TextView examSolveScore = ViewBindings.findChildViewById(rootView, id);
      if (examSolveScore == null) {
        break missingId;
      }

      id = R.id.exam_solve_score_date;
      TextView examSolveScoreDate = ViewBindings.findChildViewById(rootView, id);
      if (examSolveScoreDate == null) {
        break missingId;
      }

      id = R.id.exam_solve_score_header;
      LinearLayout examSolveScoreHeader = ViewBindings.findChildViewById(rootView, id);
      if (examSolveScoreHeader == null) {
        break missingId;
      }

      id = R.id.exam_solve_score_name;
      TextView examSolveScoreName = ViewBindings.findChildViewById(rootView, id);
      if (examSolveScoreName == null) {
        break missingId;
      }

      id = R.id.exam_solve_stat_blank;
      TextView examSolveStatBlank = ViewBindings.findChildViewById(rootView, id);
      if (examSolveStatBlank == null) {
        break missingId;
      }

      id = R.id.exam_solve_stat_correct;
      TextView examSolveStatCorrect = ViewBindings.findChildViewById(rootView, id);
      if (examSolveStatCorrect == null) {
        break missingId;
      }

      id = R.id.exam_solve_stat_wrong;
      TextView examSolveStatWrong = ViewBindings.findChildViewById(rootView, id);
      if (examSolveStatWrong == null) {
        break missingId;
      }

      id = R.id.exam_solve_status_pill;
      TextView examSolveStatusPill = ViewBindings.findChildViewById(rootView, id);
      if (examSolveStatusPill == null) {
        break missingId;
      }

      id = R.id.exam_solve_strip;
      RecyclerView examSolveStrip = ViewBindings.findChildViewById(rootView, id);
      if (examSolveStrip == null) {
        break missingId;
      }

      id = R.id.exam_solve_submit;
      MaterialButton examSolveSubmit = ViewBindings.findChildViewById(rootView, id);
      if (examSolveSubmit == null) {
        break missingId;
      }

      id = R.id.exam_solve_toolbar;
      Toolbar examSolveToolbar = ViewBindings.findChildViewById(rootView, id);
      if (examSolveToolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityExamSolveBinding((LinearLayout) rootView, examSolveCountdown,
          examSolveNext, examSolveOptions, examSolvePrevious, examSolveQuestion,
          examSolveQuestionLabel, examSolveScore, examSolveScoreDate, examSolveScoreHeader,
          examSolveScoreName, examSolveStatBlank, examSolveStatCorrect, examSolveStatWrong,
          examSolveStatusPill, examSolveStrip, examSolveSubmit, examSolveToolbar);
    }
    // Example: if exam_solve_score_date is absent, id still holds that id, getResourceName gives
    // its package:type/name form, and the message names that view; ids after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
