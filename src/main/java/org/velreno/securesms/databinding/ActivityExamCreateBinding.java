/*
 * Holds typed references to the views of the activity_exam_create layout, so callers reach them
 * without repeated id lookups. Either inflate overload builds the layout and hands its root to
 * bind. bind finds twelve child views by id in a fixed order and passes them, with the root, to
 * the constructor. If any lookup returns null, bind stops at that view and throws with its
 * resource name, so a returned binding never holds a null field. The fields are final and set
 * once, so the binding reflects the view tree as it stood when bind ran.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import org.msb.vatan.R;

/**
 * View binding for the exam create screen.
 */
public final class ActivityExamCreateBinding implements ViewBinding {

  /**
   * Root of the inflated layout. bind casts the view it is given to FrameLayout, so a layout with
   * another root type fails there with a ClassCastException.
   */
  @NonNull
  public final FrameLayout rootView;

  /**
   * Each field below is the view found under rootView by the matching exam_create_* id, and bind
   * builds the binding only after every one is non-null.
   */
  @NonNull
  public final MaterialButton examCreateAddQuestion;

  @NonNull
  public final TextView examCreateDueDate;

  @NonNull
  public final LinearLayout examCreateDueDateCard;

  @NonNull
  public final ImageView examCreateDueDateClear;

  @NonNull
  public final MaterialCardView examCreateInfoCard;

  @NonNull
  public final ViewPager2 examCreateQuestionsPager;

  @NonNull
  public final MaterialButton examCreateSendButton;

  @NonNull
  public final ProgressBar examCreateSendProgress;

  @NonNull
  public final RecyclerView examCreateStrip;

  @NonNull
  public final LinearLayout examCreateStripRow;

  @NonNull
  public final TextInputEditText examCreateTitle;

  @NonNull
  public final Toolbar examCreateToolbar;

  /**
   * Stores the views as given, with no checks. The null checks happen in bind, so a direct caller
   * of this constructor must supply non-null views itself.
   */
  public ActivityExamCreateBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton examCreateAddQuestion, @NonNull TextView examCreateDueDate,
      @NonNull LinearLayout examCreateDueDateCard, @NonNull ImageView examCreateDueDateClear,
      @NonNull MaterialCardView examCreateInfoCard,
      @NonNull ViewPager2 examCreateQuestionsPager,
      @NonNull MaterialButton examCreateSendButton, @NonNull ProgressBar examCreateSendProgress,
      @NonNull RecyclerView examCreateStrip, @NonNull LinearLayout examCreateStripRow,
      @NonNull TextInputEditText examCreateTitle, @NonNull Toolbar examCreateToolbar) {
    this.rootView = rootView;
    this.examCreateAddQuestion = examCreateAddQuestion;
    this.examCreateDueDate = examCreateDueDate;
    this.examCreateDueDateCard = examCreateDueDateCard;
    this.examCreateDueDateClear = examCreateDueDateClear;
    this.examCreateInfoCard = examCreateInfoCard;
    this.examCreateQuestionsPager = examCreateQuestionsPager;
    this.examCreateSendButton = examCreateSendButton;
    this.examCreateSendProgress = examCreateSendProgress;
    this.examCreateStrip = examCreateStrip;
    this.examCreateStripRow = examCreateStripRow;
    this.examCreateTitle = examCreateTitle;
    this.examCreateToolbar = examCreateToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Satisfies ViewBinding by returning the same root that bind received.
    return rootView;
  }

  @NonNull
  public static ActivityExamCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the root's XML layout params are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExamCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching is requested, because passing true would make inflate
    // return the parent instead of the new root. The root is added by hand below, and the parent
    // still supplies its layout params.
    View root = inflater.inflate(R.layout.activity_exam_create, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExamCreateBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first view that was
    // not found.
    int id;
    // Each lookup breaks out of this labelled block on null, and breaking out is the only way to
    // reach the error below.
    missingId: {
      id = R.id.exam_create_add_question;
      // findChildViewById is generic, so the declared type sets the cast. A view with this id but
      // another type throws ClassCastException instead of taking the break.
      MaterialButton examCreateAddQuestion = ViewBindings.findChildViewById(rootView, id);
      if (examCreateAddQuestion == null) {
        break missingId;
      }

      id = R.id.exam_create_due_date;
      TextView examCreateDueDate = ViewBindings.findChildViewById(rootView, id);
      if (examCreateDueDate == null) {
        break missingId;
      }

      id = R.id.exam_create_due_date_card;
      LinearLayout examCreateDueDateCard = ViewBindings.findChildViewById(rootView, id);
      if (examCreateDueDateCard == null) {
        break missingId;
      }

      id = R.id.exam_create_due_date_clear;
      ImageView examCreateDueDateClear = ViewBindings.findChildViewById(rootView, id);
      if (examCreateDueDateClear == null) {
        break missingId;
      }

      id = R.id.exam_create_info_card;
      MaterialCardView examCreateInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (examCreateInfoCard == null) {
        break missingId;
      }

      id = R.id.exam_create_questions_pager;
      ViewPager2 examCreateQuestionsPager = ViewBindings.findChildViewById(rootView, id);
      if (examCreateQuestionsPager == null) {
        break missingId;
      }

      id = R.id.exam_create_send_button;
      MaterialButton examCreateSendButton = ViewBindings.findChildViewById(rootView, id);
      if (examCreateSendButton == null) {
        break missingId;
      }

      id = R.id.exam_create_send_progress;
      ProgressBar examCreateSendProgress = ViewBindings.findChildViewById(rootView, id);
      if (examCreateSendProgress == null) {
        break missingId;
      }

      id = R.id.exam_create_strip;
      RecyclerView examCreateStrip = ViewBindings.findChildViewById(rootView, id);
      if (examCreateStrip == null) {
        break missingId;
      }

      id = R.id.exam_create_strip_row;
      LinearLayout examCreateStripRow = ViewBindings.findChildViewById(rootView, id);
      if (examCreateStripRow == null) {
        break missingId;
      }

      id = R.id.exam_create_title;
      TextInputEditText examCreateTitle = ViewBindings.findChildViewById(rootView, id);
      if (examCreateTitle == null) {
        break missingId;
      }

      id = R.id.exam_create_toolbar;
      Toolbar examCreateToolbar = ViewBindings.findChildViewById(rootView, id);
      if (examCreateToolbar == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null.
      return new ActivityExamCreateBinding((FrameLayout) rootView, examCreateAddQuestion,
          examCreateDueDate, examCreateDueDateCard, examCreateDueDateClear, examCreateInfoCard,
          examCreateQuestionsPager, examCreateSendButton, examCreateSendProgress,
          examCreateStrip, examCreateStripRow, examCreateTitle, examCreateToolbar);
    }
    // getResourceName turns the numeric id into its package:type/name form. For example, if only
    // the title view is absent, the first ten lookups pass and the name ends in
    // id/exam_create_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
