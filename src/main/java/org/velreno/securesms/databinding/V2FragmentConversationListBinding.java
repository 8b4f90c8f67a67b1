/*
 * Holds typed references to the conversation list screen's views, along with the two variables
 * bound into that layout: an item click listener and a ConversationListViewModel. Callers get an
 * instance through inflate, which inflates the layout with no parent. A concrete subclass
 * implements the two setters, which store into the m-prefixed fields and schedule a rebind. The
 * getters only read those fields back. The view fields are final and are assigned once in the
 * constructor from views the binding framework has already located.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.msb.vatan.R;
import org.velreno.securesms.components.reminder.ReminderView;
import org.velreno.securesms.v2.scenes.conversation_list.presentation.ConversationListViewModel;
import org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter.ConversationListItemClickListener;

/**
 * Extends ViewDataBinding, which owns the rebind scheduling and the observer slots that subclasses
 * register into.
 */
public abstract class V2FragmentConversationListBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout conversationListFragmentLayout;

  @NonNull
  public final ReminderView conversationsListPermissionsReminder;

  @NonNull
  public final RecyclerView conversationsListRecyclerView;

  @NonNull
  public final TextView emptyListButton;

  @NonNull
  public final TextView emptyListDescription;

  @NonNull
  public final TextView emptyListFavoritesButton;

  @NonNull
  public final ImageView emptyListImage;

  @NonNull
  public final TextView emptyListTitle;

  @NonNull
  public final FloatingActionButton newConversationFab;

  /**
   * Public and written directly by the subclass setter, so it stays null until a listener is set;
   * the getter returns whatever is stored here, null included.
   */
  public ConversationListItemClickListener mConversationListItemClickListener;

  public ConversationListViewModel mConversationListViewModel;

  /**
   * _localFieldCount is passed straight to ViewDataBinding so it can reserve that many slots for
   * observed fields; the subclass passes 7.
   */
  public V2FragmentConversationListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout conversationListFragmentLayout,
      ReminderView conversationsListPermissionsReminder, RecyclerView conversationsListRecyclerView,
      TextView emptyListButton, TextView emptyListDescription, TextView emptyListFavoritesButton,
      ImageView emptyListImage, TextView emptyListTitle, FloatingActionButton newConversationFab) {
    super(_bindingComponent, _root, _localFieldCount);
    this.conversationListFragmentLayout = conversationListFragmentLayout;
    this.conversationsListPermissionsReminder = conversationsListPermissionsReminder;
    this.conversationsListRecyclerView = conversationsListRecyclerView;
    this.emptyListButton = emptyListButton;
    this.emptyListDescription = emptyListDescription;
    this.emptyListFavoritesButton = emptyListFavoritesButton;
    this.emptyListImage = emptyListImage;
    this.emptyListTitle = emptyListTitle;
    this.newConversationFab = newConversationFab;
  }

  /**
   * Abstract so the concrete binding can store the listener and also mark the views that depend on
   * it for rebinding.
   */
  public abstract void setConversationListItemClickListener(
      @Nullable ConversationListItemClickListener conversationListItemClickListener);

  public abstract void setConversationListViewModel(
      @Nullable ConversationListViewModel conversationListViewModel);

  @Nullable
  public ConversationListItemClickListener getConversationListItemClickListener() {
    return mConversationListItemClickListener;
  }

  @Nullable
  public ConversationListViewModel getConversationListViewModel() {
    return mConversationListViewModel;
  }

  /**
   * Delegates to the two-argument overload with the process-wide default binding component.
   */
  @NonNull
  public static V2FragmentConversationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static V2FragmentConversationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent with attachToParent false returns a binding whose root is detached, so
    // the caller must add the root view to a container itself.
    return ViewDataBinding.<V2FragmentConversationListBinding>inflateInternal(inflater, R.layout.v2_fragment_conversation_list, null, false, component);
  }
}
