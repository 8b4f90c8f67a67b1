/*
 * Holds typed references to the views of a card for editing one exam question: an add-option
 * button, a delete icon, a number label, the question text field and a LinearLayout meant to hold
 * option rows. inflate creates the card from its layout and passes it to bind, which finds the
 * five children by ID in a fixed order. Either every reference in the returned binding is
 * non-null, or bind throws and names the first ID that was not found.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import org.msb.vatan.R;

public final class RowExamQuestionCreateBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final MaterialButton examQuestionAddOption;

  @NonNull
  public final ImageView examQuestionDelete;

  @NonNull
  public final TextView examQuestionNumber;

  @NonNull
  public final LinearLayout examQuestionOptionsContainer;

  @NonNull
  public final TextInputEditText examQuestionText;

  public RowExamQuestionCreateBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton examQuestionAddOption, @NonNull ImageView examQuestionDelete,
      @NonNull TextView examQuestionNumber, @NonNull LinearLayout examQuestionOptionsContainer,
      @NonNull TextInputEditText examQuestionText) {
    this.rootView = rootView;
    this.examQuestionAddOption = examQuestionAddOption;
    this.examQuestionDelete = examQuestionDelete;
    this.examQuestionNumber = examQuestionNumber;
    this.examQuestionOptionsContainer = examQuestionOptionsContainer;
    this.examQuestionText = examQuestionText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowExamQuestionCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still takes layout parameters from parent. The explicit
    // addView keeps the returned root as the card itself, which bind needs for its cast.
    View root = inflater.inflate(R.layout.row_exam_question_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExamQuestionCreateBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be reported by name.
    int id;
    // Lookups run in this order: add-option button, delete icon, number, options container, text.
    // If both the number and the text field were absent, only exam_question_number is reported,
    // because the block exits on the first null.
    missingId: {
      id = R.id.exam_question_add_option;
      MaterialButton examQuestionAddOption = ViewBindings.findChildViewById(rootView, id);
      if (examQuestionAddOption == null) {
        break missingId;
      }

      id = R.id.exam_question_delete;
      ImageView examQuestionDelete = ViewBindings.findChildViewById(rootView, id);
      if (examQuestionDelete == null) {
        break missingId;
      }

      id = R.id.exam_question_number;
      TextView examQuestionNumber = ViewBindings.findChildViewById(rootView, id);
      if (examQuestionNumber == null) {
        break missingId;
      }

      id = R.id.exam_question_options_container;
      // This binding holds only the container itself. Views later added inside it are not tracked
      // by any field here.
      LinearLayout examQuestionOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (examQuestionOptionsContainer == null) {
        break missingId;
      }

      id = R.id.exam_question_text;
      TextInputEditText examQuestionText = ViewBindings.findChildViewById(rootView, id);
      if (examQuestionText == null) {
        break missingId;
      }

      // The root must be a MaterialCardView for this cast to succeed; otherwise a
      // ClassCastException is thrown instead of the missing-view error.
      return new RowExamQuestionCreateBinding((MaterialCardView) rootView, examQuestionAddOption,
          examQuestionDelete, examQuestionNumber, examQuestionOptionsContainer, examQuestionText);
    }
    // This point is reached only through a break, since every successful path returns inside the
    // block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
