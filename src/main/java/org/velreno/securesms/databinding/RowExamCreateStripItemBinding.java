/*
 * Wraps a strip item view in typed fields. inflate inflates the view without attaching it,
 * optionally adds it to the parent, and passes it to bind. bind checks for null and casts the root
 * to TextView.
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

/**
 * Typed handles on row_exam_create_strip_item: the layout is a single TextView, so rootView and
 * examCreateStripItemNumber are the same object.
 */
public final class RowExamCreateStripItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView examCreateStripItemNumber;

  public RowExamCreateStripItemBinding(@NonNull TextView rootView,
      @NonNull TextView examCreateStripItemNumber) {
    this.rootView = rootView;
    this.examCreateStripItemNumber = examCreateStripItemNumber;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowExamCreateStripItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching. Attachment is done by hand below, so bind
    // always gets the item view and never the parent.
    View root = inflater.inflate(R.layout.row_exam_create_strip_item, parent, false);
    // attachToParent set to true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExamCreateStripItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is itself the number view, so no child lookup is done. A root that is not a
    // TextView fails here with ClassCastException.
    TextView examCreateStripItemNumber = (TextView) rootView;

    return new RowExamCreateStripItemBinding((TextView) rootView, examCreateStripItemNumber);
  }
}
