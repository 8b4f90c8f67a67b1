/*
 * Holds typed references to the group selection screen's add button, list and toolbar, along with
 * three bound variables: a click listener, a list model and a view model. Callers get an instance
 * through inflate, which inflates the layout with no parent. The setters are abstract, so a
 * concrete subclass stores each variable into its public m-prefixed field and schedules the
 * rebind. The view fields are final and are assigned once from views the binding framework has
 * already located.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.CircularProgressButton;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionClickListener;
import org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListModel;
import org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListViewModel;

public abstract class V2FragmentGroupSelectionListBinding extends ViewDataBinding {
  @NonNull
  public final CircularProgressButton v2GroupSelectionAddGroupsButton;

  @NonNull
  public final RecyclerView v2GroupSelectionRecyclerView;

  @NonNull
  public final Toolbar v2GroupSelectionToolbar;

  /**
   * Public and written by the concrete setter; it stays null until set, and this class has no
   * getter for it.
   */
  public GroupSelectionClickListener mGroupSelectionClickListener;

  public GroupSelectionListModel mGroupSelectionListModel;

  public GroupSelectionListViewModel mGroupSelectionListViewModel;

  /**
   * _localFieldCount is handed to ViewDataBinding to size its table of observed-field slots.
   */
  public V2FragmentGroupSelectionListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CircularProgressButton v2GroupSelectionAddGroupsButton,
      RecyclerView v2GroupSelectionRecyclerView, Toolbar v2GroupSelectionToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2GroupSelectionAddGroupsButton = v2GroupSelectionAddGroupsButton;
    this.v2GroupSelectionRecyclerView = v2GroupSelectionRecyclerView;
    this.v2GroupSelectionToolbar = v2GroupSelectionToolbar;
  }

  public abstract void setGroupSelectionClickListener(
      @Nullable GroupSelectionClickListener groupSelectionClickListener);

  /**
   * Abstract like the other two setters; the concrete binding decides which views each variable
   * affects.
   */
  public abstract void setGroupSelectionListModel(
      @Nullable GroupSelectionListModel groupSelectionListModel);

  public abstract void setGroupSelectionListViewModel(
      @Nullable GroupSelectionListViewModel groupSelectionListViewModel);

  /**
   * Uses the process-wide default binding component.
   */
  @NonNull
  public static V2FragmentGroupSelectionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static V2FragmentGroupSelectionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToParent false returns a detached root, so the caller must attach
    // it to a container.
    return ViewDataBinding.<V2FragmentGroupSelectionListBinding>inflateInternal(inflater, R.layout.v2_fragment_group_selection_list, null, false, component);
  }
}
