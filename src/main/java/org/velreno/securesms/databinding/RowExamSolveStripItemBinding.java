/*
 * Wraps a layout whose only view is a TextView showing a strip item's number, so the root and the
 * number field are the same object.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.msb.vatan.R;

public final class RowExamSolveStripItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  /**
   * This is the same TextView as rootView, because bind passes the root for both.
   */
  @NonNull
  public final TextView examSolveStripItemNumber;

  public RowExamSolveStripItemBinding(@NonNull TextView rootView,
      @NonNull TextView examSolveStripItemNumber) {
    this.rootView = rootView;
    this.examSolveStripItemNumber = examSolveStripItemNumber;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowExamSolveStripItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_exam_solve_strip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExamSolveStripItemBinding bind(@NonNull View rootView) {
    // The explicit check throws a NullPointerException with the message rootView before the cast
    // is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This local holds the root itself cast to TextView. A root of any other type throws
    // ClassCastException here.
    TextView id = (TextView) rootView;

    return new RowExamSolveStripItemBinding((TextView) rootView, id);
  }
}
