/*
 * Builds typed handles for a list row that holds a sender TextView and an ExamView. inflate
 * inflates the row without attaching it, optionally adds it to the parent, then calls bind. bind
 * finds each child by ID in turn and throws if one is absent.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.msb.vatan.R;
import org.velreno.securesms.exam.ExamView;

/**
 * Typed handles on row_exam_list_item: the sender label over an exam card. rowExamListRoot and
 * rootView are the same object.
 */
public final class RowExamListItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout rowExamListRoot;

  @NonNull
  public final TextView rowExamListSender;

  @NonNull
  public final ExamView rowExamListView;

  public RowExamListItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rowExamListRoot,
      @NonNull TextView rowExamListSender, @NonNull ExamView rowExamListView) {
    this.rootView = rootView;
    this.rowExamListRoot = rowExamListRoot;
    this.rowExamListSender = rowExamListSender;
    this.rowExamListView = rowExamListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowExamListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_exam_list_item, parent, false);
    // attachToParent set to true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExamListItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block holds the success path. Each failed lookup breaks out while id still holds
    // the ID just searched, so the error names the first missing view. Example: if the sender is
    // found but the exam view is not, id equals R.id.row_exam_list_view when the block exits.
    missingId: {
      // The root itself serves as rowExamListRoot. A root that is not a LinearLayout throws
      // ClassCastException before any lookup.
      LinearLayout rowExamListRoot = (LinearLayout) rootView;

      id = R.id.row_exam_list_sender;
      TextView rowExamListSender = ViewBindings.findChildViewById(rootView, id);
      if (rowExamListSender == null) {
        break missingId;
      }

      id = R.id.row_exam_list_view;
      ExamView rowExamListView = ViewBindings.findChildViewById(rootView, id);
      if (rowExamListView == null) {
        break missingId;
      }

      return new RowExamListItemBinding((LinearLayout) rootView, rowExamListRoot, rowExamListSender,
          rowExamListView);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
