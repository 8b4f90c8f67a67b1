/*
 * Holds typed references to the views of one row for editing an exam answer option: a delete icon,
 * a letter label, a radio button and a text field under a LinearLayout root. inflate builds the
 * row from its layout and hands the root to bind. bind looks up each child by ID in a fixed order.
 * It either returns a binding with every field set or throws an exception naming the first ID it
 * could not find.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import org.msb.vatan.R;

public final class RowExamOptionCreateBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView examOptionDelete;

  @NonNull
  public final TextView examOptionLetter;

  @NonNull
  public final RadioButton examOptionRadio;

  @NonNull
  public final TextInputEditText examOptionText;

  public RowExamOptionCreateBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView examOptionDelete, @NonNull TextView examOptionLetter,
      @NonNull RadioButton examOptionRadio, @NonNull TextInputEditText examOptionText) {
    this.rootView = rootView;
    this.examOptionDelete = examOptionDelete;
    this.examOptionLetter = examOptionLetter;
    this.examOptionRadio = examOptionRadio;
    this.examOptionText = examOptionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowExamOptionCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the inflater use parent only to build layout parameters. Attaching, when
    // asked, is done by the addView call below, so bind always receives the row's own root and not
    // the parent.
    View root = inflater.inflate(R.layout.row_exam_option_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExamOptionCreateBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be reported by name.
    int id;
    // A break leaves this labelled block as soon as a lookup returns null, so id still holds the
    // ID that failed. For example, if exam_option_letter is absent, the delete icon is found first
    // and the exception names exam_option_letter.
    missingId: {
      id = R.id.exam_option_delete;
      ImageView examOptionDelete = ViewBindings.findChildViewById(rootView, id);
      if (examOptionDelete == null) {
        break missingId;
      }

      id = R.id.exam_option_letter;
      TextView examOptionLetter = ViewBindings.findChildViewById(rootView, id);
      if (examOptionLetter == null) {
        break missingId;
      }

      id = R.id.exam_option_radio;
      RadioButton examOptionRadio = ViewBindings.findChildViewById(rootView, id);
      if (examOptionRadio == null) {
        break missingId;
      }

      id = R.id.exam_option_text;
      TextInputEditText examOptionText = ViewBindings.findChildViewById(rootView, id);
      if (examOptionText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. Any other root type throws
      // ClassCastException here rather than the missing-view error.
      return new RowExamOptionCreateBinding((LinearLayout) rootView, examOptionDelete,
          examOptionLetter, examOptionRadio, examOptionText);
    }
    // getResourceName turns the numeric ID into its full package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
