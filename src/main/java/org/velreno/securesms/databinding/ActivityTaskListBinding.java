/*
 * Holds direct references to the seven required child views of the task-list layout, plus its
 * LinearLayout root. inflate builds the view tree from the layout resource and passes it to bind.
 * bind looks up each child by ID in a fixed order, stops at the first absent one, and reports that
 * view's resource name in a NullPointerException. Only when every lookup succeeds does it cast the
 * root and build the instance.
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

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.msb.vatan.R;

public final class ActivityTaskListBinding implements ViewBinding {
  /**
   * The inflated layout root; getRoot returns this same view.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView taskListEmpty;

  /**
   * The ChipGroup and the three Chip fields are each looked up from the root on their own. bind
   * therefore does not check that the chips sit inside this group.
   */
  @NonNull
  public final ChipGroup taskListFilter;

  @NonNull
  public final Chip taskListFilterCreated;

  @NonNull
  public final Chip taskListFilterDone;

  @NonNull
  public final Chip taskListFilterUndone;

  @NonNull
  public final RecyclerView taskListRecycler;

  @NonNull
  public final Toolbar taskListToolbar;

  /**
   * Stores the views exactly as given, with no checks. bind verifies that each view exists before
   * calling here.
   */
  public ActivityTaskListBinding(@NonNull LinearLayout rootView, @NonNull TextView taskListEmpty,
      @NonNull ChipGroup taskListFilter, @NonNull Chip taskListFilterCreated,
      @NonNull Chip taskListFilterDone, @NonNull Chip taskListFilterUndone,
      @NonNull RecyclerView taskListRecycler, @NonNull Toolbar taskListToolbar) {
    this.rootView = rootView;
    this.taskListEmpty = taskListEmpty;
    this.taskListFilter = taskListFilter;
    this.taskListFilterCreated = taskListFilterCreated;
    this.taskListFilterDone = taskListFilterDone;
    this.taskListFilterUndone = taskListFilterUndone;
    this.taskListRecycler = taskListRecycler;
    this.taskListToolbar = taskListToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTaskListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true. The addView call below does the
    // attaching and then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_task_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTaskListBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // id always holds the most recent lookup's ID. For example, with both task_list_filter_done
    // and task_list_recycler missing, done is checked first and is the one reported.
    missingId: {
      id = R.id.task_list_empty;
      TextView taskListEmpty = ViewBindings.findChildViewById(rootView, id);
      if (taskListEmpty == null) {
        break missingId;
      }

      id = R.id.task_list_filter;
      ChipGroup taskListFilter = ViewBindings.findChildViewById(rootView, id);
      if (taskListFilter == null) {
        break missingId;
      }

      id = R.id.task_list_filter_created;
      Chip taskListFilterCreated = ViewBindings.findChildViewById(rootView, id);
      if (taskListFilterCreated == null) {
        break missingId;
      }

      id = R.id.task_list_filter_done;
      Chip taskListFilterDone = ViewBindings.findChildViewById(rootView, id);
      if (taskListFilterDone == null) {
        break missingId;
      }

      id = R.id.task_list_filter_undone;
      Chip taskListFilterUndone = ViewBindings.findChildViewById(rootView, id);
      if (taskListFilterUndone == null) {
        break missingId;
      }

      id = R.id.task_list_recycler;
      RecyclerView taskListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (taskListRecycler == null) {
        break missingId;
      }

      id = R.id.task_list_toolbar;
      Toolbar taskListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (taskListToolbar == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityTaskListBinding((LinearLayout) rootView, taskListEmpty, taskListFilter,
          taskListFilterCreated, taskListFilterDone, taskListFilterUndone, taskListRecycler,
          taskListToolbar);
    }
    // Runs only after a break. For example, a missing toolbar gives a message ending in
    // :id/task_list_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
