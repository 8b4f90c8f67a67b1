/*
 * Holds typed references to the views of one option shown while an exam is being solved: a letter
 * label, a status icon and the option text inside a MaterialCardView. bind uses the root card
 * itself as the option card. It then finds the three children by ID and, if any is absent, throws
 * with the first missing ID named.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.msb.vatan.R;

public final class RowExamSolveOptionBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  /**
   * This refers to the same object as rootView, because bind fills both from the one root view.
   */
  @NonNull
  public final MaterialCardView examSolveOptionCard;

  @NonNull
  public final TextView examSolveOptionLetter;

  @NonNull
  public final ImageView examSolveOptionStatus;

  @NonNull
  public final TextView examSolveOptionText;

  public RowExamSolveOptionBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView examSolveOptionCard, @NonNull TextView examSolveOptionLetter,
      @NonNull ImageView examSolveOptionStatus, @NonNull TextView examSolveOptionText) {
    this.rootView = rootView;
    this.examSolveOptionCard = examSolveOptionCard;
    this.examSolveOptionLetter = examSolveOptionLetter;
    this.examSolveOptionStatus = examSolveOptionStatus;
    this.examSolveOptionText = examSolveOptionText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowExamSolveOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that bind always gets the card root. Any requested attaching happens
    // through addView.
    View root = inflater.inflate(R.layout.row_exam_solve_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExamSolveOptionBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // No lookup is done for the card, so no ID is assigned before this cast. A root that is not
      // a MaterialCardView fails here with ClassCastException, not with the missing-view message.
      MaterialCardView examSolveOptionCard = (MaterialCardView) rootView;

      // For example, if the status icon is missing, id has already moved on to
      // exam_solve_option_status when the break happens, and that name is reported.
      id = R.id.exam_solve_option_letter;
      TextView examSolveOptionLetter = ViewBindings.findChildViewById(rootView, id);
      if (examSolveOptionLetter == null) {
        break missingId;
      }

      id = R.id.exam_solve_option_status;
      ImageView examSolveOptionStatus = ViewBindings.findChildViewById(rootView, id);
      if (examSolveOptionStatus == null) {
        break missingId;
      }

      id = R.id.exam_solve_option_text;
      TextView examSolveOptionText = ViewBindings.findChildViewById(rootView, id);
      if (examSolveOptionText == null) {
        break missingId;
      }

      return new RowExamSolveOptionBinding((MaterialCardView) rootView, examSolveOptionCard,
          examSolveOptionLetter, examSolveOptionStatus, examSolveOptionText);
    }
    // id holds whichever of the three lookups returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
