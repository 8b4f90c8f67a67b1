/*
 * Declares the binding for a received-reactions tab item, with two bindable variables: an int
 * position and a ReceivedReactionModel. Concrete subclasses implement both setters. The inflate
 * methods create the layout without a parent and without attaching it.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel;

public abstract class V2BaseReceivedReactionsEmojiTabLayoutItemBinding extends ViewDataBinding {
  @Bindable
  public int mPosition;

  @Bindable
  public ReceivedReactionModel mReactions;

  public V2BaseReceivedReactionsEmojiTabLayoutItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setPosition(int position);

  public abstract void setReactions(@Nullable ReceivedReactionModel reactions);

  @NonNull
  public static V2BaseReceivedReactionsEmojiTabLayoutItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2BaseReceivedReactionsEmojiTabLayoutItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<V2BaseReceivedReactionsEmojiTabLayoutItemBinding>inflateInternal(inflater, R.layout.v2_base_received_reactions_emoji_tab_layout_item, null, false, component);
  }
}
