/*
 * Gives typed access to a task list row that holds a sender TextView and a TaskView. The
 * constructor and the root field are private, so instances come only from the inflate overloads or
 * from bind. The one-argument inflate passes a null parent and does not attach. Both inflate paths
 * end in bind, which throws NullPointerException naming the first missing child.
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
import org.velreno.securesms.poll.task.TaskView;

/**
 * View binding for row_task_list_item: the sender line and the task card of one task list row.
 */
public final class RowTaskListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rowTaskListRoot;

  @NonNull
  public final TextView rowTaskListSender;

  @NonNull
  public final TaskView rowTaskListView;

  private RowTaskListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rowTaskListRoot, @NonNull TextView rowTaskListSender,
      @NonNull TaskView rowTaskListView) {
    this.rootView = rootView;
    this.rowTaskListRoot = rowTaskListRoot;
    this.rowTaskListSender = rowTaskListSender;
    this.rowTaskListView = rowTaskListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTaskListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to take layout parameters from, and the row is
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTaskListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_task_list_item, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. The parent must then be non-null, or addView
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTaskListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out while id holds the missing child's ID, so the exception names
    // the first absent view.
    missingId: {
      // The root is both rootView and rowTaskListRoot. A root that is not a LinearLayout throws
      // ClassCastException before any lookup.
      LinearLayout rowTaskListRoot = (LinearLayout) rootView;

      id = R.id.row_task_list_sender;
      TextView rowTaskListSender = ViewBindings.findChildViewById(rootView, id);
      if (rowTaskListSender == null) {
        break missingId;
      }

      id = R.id.row_task_list_view;
      TaskView rowTaskListView = ViewBindings.findChildViewById(rootView, id);
      if (rowTaskListView == null) {
        break missingId;
      }

      return new RowTaskListItemBinding((LinearLayout) rootView, rowTaskListRoot, rowTaskListSender,
          rowTaskListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
