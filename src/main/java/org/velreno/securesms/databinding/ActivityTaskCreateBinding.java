/*
 * Holds direct references to the thirteen required child views of the task-creation layout, plus
 * its FrameLayout root. inflate builds the view tree from the layout resource and hands it to
 * bind. bind looks up each child by ID in a fixed order and stops at the first absent one. Only
 * when all thirteen are found does it cast the root and build the instance, whose final fields are
 * set once by the constructor.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import org.msb.vatan.R;

public final class ActivityTaskCreateBinding implements ViewBinding {
  /**
   * The inflated layout root; getRoot returns this same view.
   */
  @NonNull
  public final FrameLayout rootView;

  /**
   * Children of the same class, such as the three TextInputEditText fields, are told apart only by
   * the ID each is looked up with. Swapping two such IDs in the layout would still bind without
   * error.
   */
  @NonNull
  public final TextInputEditText taskCreateAssigneeSearch;

  @NonNull
  public final RecyclerView taskCreateAssigneesRecycler;

  @NonNull
  public final TextInputEditText taskCreateDescription;

  @NonNull
  public final TextView taskCreateDueDate;

  @NonNull
  public final LinearLayout taskCreateDueDateCard;

  @NonNull
  public final ImageView taskCreateDueDateClear;

  /**
   * Declared as SwitchMaterial, so the view with this ID must be of that class or a subclass;
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchMaterial taskCreateOnlyoneSwitch;

  @NonNull
  public final TextView taskCreateSelectAll;

  @NonNull
  public final FloatingActionButton taskCreateSendFab;

  @NonNull
  public final ProgressBar taskCreateSendProgress;

  @NonNull
  public final TextView taskCreateShowMore;

  @NonNull
  public final TextInputEditText taskCreateTitle;

  @NonNull
  public final Toolbar taskCreateToolbar;

  /**
   * Stores the views exactly as given, with no null or ownership checks. bind is the path shown
   * that verifies each view exists under rootView.
   */
  public ActivityTaskCreateBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText taskCreateAssigneeSearch,
      @NonNull RecyclerView taskCreateAssigneesRecycler,
      @NonNull TextInputEditText taskCreateDescription, @NonNull TextView taskCreateDueDate,
      @NonNull LinearLayout taskCreateDueDateCard, @NonNull ImageView taskCreateDueDateClear,
      @NonNull SwitchMaterial taskCreateOnlyoneSwitch, @NonNull TextView taskCreateSelectAll,
      @NonNull FloatingActionButton taskCreateSendFab, @NonNull ProgressBar taskCreateSendProgress,
      @NonNull TextView taskCreateShowMore, @NonNull TextInputEditText taskCreateTitle,
      @NonNull Toolbar taskCreateToolbar) {
    this.rootView = rootView;
    this.taskCreateAssigneeSearch = taskCreateAssigneeSearch;
    this.taskCreateAssigneesRecycler = taskCreateAssigneesRecycler;
    this.taskCreateDescription = taskCreateDescription;
    this.taskCreateDueDate = taskCreateDueDate;
    this.taskCreateDueDateCard = taskCreateDueDateCard;
    this.taskCreateDueDateClear = taskCreateDueDateClear;
    this.taskCreateOnlyoneSwitch = taskCreateOnlyoneSwitch;
    this.taskCreateSelectAll = taskCreateSelectAll;
    this.taskCreateSendFab = taskCreateSendFab;
    this.taskCreateSendProgress = taskCreateSendProgress;
    this.taskCreateShowMore = taskCreateShowMore;
    this.taskCreateTitle = taskCreateTitle;
    this.taskCreateToolbar = taskCreateToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTaskCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTaskCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attachToParent is true. Attaching is done by
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_task_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTaskCreateBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // The order of the lookups below decides which ID is reported when several views are missing.
    // For example, with both task_create_title and task_create_toolbar absent, the title is
    // checked first, so its name appears in the message.
    missingId: {
      id = R.id.task_create_assignee_search;
      // findChildViewById searches the views below rootView. A null result jumps past the return
      // straight to the throw after the block.
      TextInputEditText taskCreateAssigneeSearch = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateAssigneeSearch == null) {
        break missingId;
      }

      id = R.id.task_create_assignees_recycler;
      RecyclerView taskCreateAssigneesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateAssigneesRecycler == null) {
        break missingId;
      }

      id = R.id.task_create_description;
      TextInputEditText taskCreateDescription = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateDescription == null) {
        break missingId;
      }

      id = R.id.task_create_due_date;
      TextView taskCreateDueDate = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateDueDate == null) {
        break missingId;
      }

      id = R.id.task_create_due_date_card;
      LinearLayout taskCreateDueDateCard = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateDueDateCard == null) {
        break missingId;
      }

      id = R.id.task_create_due_date_clear;
      ImageView taskCreateDueDateClear = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateDueDateClear == null) {
        break missingId;
      }

      id = R.id.task_create_onlyone_switch;
      SwitchMaterial taskCreateOnlyoneSwitch = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateOnlyoneSwitch == null) {
        break missingId;
      }

      id = R.id.task_create_select_all;
      TextView taskCreateSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateSelectAll == null) {
        break missingId;
      }

      id = R.id.task_create_send_fab;
      FloatingActionButton taskCreateSendFab = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateSendFab == null) {
        break missingId;
      }

      id = R.id.task_create_send_progress;
      ProgressBar taskCreateSendProgress = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateSendProgress == null) {
        break missingId;
      }

      id = R.id.task_create_show_more;
      TextView taskCreateShowMore = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateShowMore == null) {
        break missingId;
      }

      id = R.id.task_create_title;
      TextInputEditText taskCreateTitle = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateTitle == null) {
        break missingId;
      }

      id = R.id.task_create_toolbar;
      Toolbar taskCreateToolbar = ViewBindings.findChildViewById(rootView, id);
      if (taskCreateToolbar == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed. The cast throws ClassCastException if the
      // root is not a FrameLayout.
      return new ActivityTaskCreateBinding((FrameLayout) rootView, taskCreateAssigneeSearch,
          taskCreateAssigneesRecycler, taskCreateDescription, taskCreateDueDate,
          taskCreateDueDateCard, taskCreateDueDateClear, taskCreateOnlyoneSwitch,
          taskCreateSelectAll, taskCreateSendFab, taskCreateSendProgress, taskCreateShowMore,
          taskCreateTitle, taskCreateToolbar);
    }
    // Runs only after a break, with id set to the first absent view in lookup order. For example,
    // a missing due-date card gives a name ending in :id/task_create_due_date_card.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
