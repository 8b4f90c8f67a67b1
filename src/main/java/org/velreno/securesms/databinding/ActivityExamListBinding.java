/*
 * Gives typed access to the views of the activity_exam_list layout: a toolbar, a filter chip group
 * with three chips, a list and an empty-state text. inflate builds the layout and passes its root
 * to bind, which looks up seven child views by id in a fixed order. The binding is built only when
 * all seven are found. Otherwise bind throws, naming the first missing id. The root must be a
 * LinearLayout, since bind casts it.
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

/**
 * View binding for the exam list screen: toolbar, filter chip group,
 * RecyclerView of exams and an empty-state text.
 */
public final class ActivityExamListBinding implements ViewBinding {

  /**
   * Root view, which getRoot returns unchanged.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView examListEmpty;

  @NonNull
  public final ChipGroup examListFilter;

  /**
   * The three chips are looked up from rootView by their own ids, not through examListFilter, so
   * bind does not check that they sit inside that group.
   */
  @NonNull
  public final Chip examListFilterActive;

  @NonNull
  public final Chip examListFilterCreated;

  @NonNull
  public final Chip examListFilterEnded;

  @NonNull
  public final RecyclerView examListRecycler;

  @NonNull
  public final Toolbar examListToolbar;

  /**
   * Assigns the views without checks, since bind is where each one is verified non-null.
   */
  public ActivityExamListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView examListEmpty, @NonNull ChipGroup examListFilter,
      @NonNull Chip examListFilterActive, @NonNull Chip examListFilterCreated,
      @NonNull Chip examListFilterEnded, @NonNull RecyclerView examListRecycler,
      @NonNull Toolbar examListToolbar) {
    this.rootView = rootView;
    this.examListEmpty = examListEmpty;
    this.examListFilter = examListFilter;
    this.examListFilterActive = examListFilterActive;
    this.examListFilterCreated = examListFilterCreated;
    this.examListFilterEnded = examListFilterEnded;
    this.examListRecycler = examListRecycler;
    this.examListToolbar = examListToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExamListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent nothing is attached, and the root keeps no container-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExamListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps the return value as the new root rather
    // than the parent, while the parent still shapes the root's layout params. A true flag with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_exam_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExamListBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the message after the block names the first absent view.
    // For example, if only exam_list_recycler is missing, the first five lookups pass and id is
    // left at the recycler's id.
    int id;
    missingId: {
      id = R.id.exam_list_empty;
      TextView examListEmpty = ViewBindings.findChildViewById(rootView, id);
      if (examListEmpty == null) {
        break missingId;
      }

      id = R.id.exam_list_filter;
      ChipGroup examListFilter = ViewBindings.findChildViewById(rootView, id);
      if (examListFilter == null) {
        break missingId;
      }

      id = R.id.exam_list_filter_active;
      Chip examListFilterActive = ViewBindings.findChildViewById(rootView, id);
      if (examListFilterActive == null) {
        break missingId;
      }

      id = R.id.exam_list_filter_created;
      Chip examListFilterCreated = ViewBindings.findChildViewById(rootView, id);
      if (examListFilterCreated == null) {
        break missingId;
      }

      id = R.id.exam_list_filter_ended;
      Chip examListFilterEnded = ViewBindings.findChildViewById(rootView, id);
      if (examListFilterEnded == null) {
        break missingId;
      }

      id = R.id.exam_list_recycler;
      RecyclerView examListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (examListRecycler == null) {
        break missingId;
      }

      id = R.id.exam_list_toolbar;
      Toolbar examListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (examListToolbar == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null.
      return new ActivityExamListBinding((LinearLayout) rootView, examListEmpty, examListFilter,
          examListFilterActive, examListFilterCreated, examListFilterEnded, examListRecycler,
          examListToolbar);
    }
    // Turns the numeric id into its package:type/name resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
