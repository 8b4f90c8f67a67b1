/*
 * Declares the binding for the reactions pill layout, exposing one bindable variable, a
 * ReactionModel held in mReactionModel. Subclasses implement setReactionModel to apply it. The
 * inflate methods build the layout into an optional parent, using the default binding component
 * unless one is given.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.v2.reactions.ReactionModel;

public abstract class V2BaseReactionsPillBinding extends ViewDataBinding {
  @Bindable
  public ReactionModel mReactionModel;

  public V2BaseReactionsPillBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setReactionModel(@Nullable ReactionModel reactionModel);

  @NonNull
  public static V2BaseReactionsPillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2BaseReactionsPillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root. With a null root, the layout
    // parameters declared on the pill's root in XML are not applied.
    return ViewDataBinding.<V2BaseReactionsPillBinding>inflateInternal(inflater, R.layout.v2_base_reactions_pill, root, attachToRoot, component);
  }
}
