/*
 * Declares the typed views of fragment_message_count and the view-model variable that a concrete
 * subclass binds to them. The constructor stores seven views in final fields. setViewModel is left
 * abstract, so the subclass decides how a new model is recorded and applied, while getViewModel
 * returns whatever mViewModel holds, which is null before any set. The two static inflate methods
 * create the binding from the layout resource, the shorter one using DataBindingUtil's default
 * component.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;
import org.velreno.securesms.debugMessages.MessageCountViewModel;

/**
 * Binding for the debug screen's message counts: four counter texts, an info line, a divider and
 * a list. Its one variable is the view model the counters come from.
 */
public abstract class FragmentMessageCountBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final TextView editedMessagesText;

  @NonNull
  public final TextView incomingMessagesText;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final RecyclerView messageCountRecyclerView;

  @NonNull
  public final TextView outgoingMessagesText;

  @NonNull
  public final TextView totalMessagesText;

  @Bindable
  protected MessageCountViewModel mViewModel;

  /**
   * Protected, so only a subclass can build this binding. Several TextView parameters are
   * adjacent, so passing them out of order compiles but shows counts in the wrong texts.
   */
  protected FragmentMessageCountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, TextView editedMessagesText, TextView incomingMessagesText, TextView infoText,
      RecyclerView messageCountRecyclerView, TextView outgoingMessagesText,
      TextView totalMessagesText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.editedMessagesText = editedMessagesText;
    this.incomingMessagesText = incomingMessagesText;
    this.infoText = infoText;
    this.messageCountRecyclerView = messageCountRecyclerView;
    this.outgoingMessagesText = outgoingMessagesText;
    this.totalMessagesText = totalMessagesText;
  }

  /**
   * Implemented by the concrete subclass, which stores the model that the views read. A null
   * argument is allowed.
   */
  public abstract void setViewModel(@Nullable MessageCountViewModel viewModel);

  @Nullable
  public MessageCountViewModel getViewModel() {
    // Returns the last model stored by the subclass, or null if none has been set.
    return mViewModel;
  }

  @NonNull
  public static FragmentMessageCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is null unless the app installs one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMessageCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_message_count through inflateInternal. With attachToRoot false, root only
    // lends layout parameters.
    return ViewDataBinding.<FragmentMessageCountBinding>inflateInternal(inflater, R.layout.fragment_message_count, root, attachToRoot, component);
  }
}
