/*
 * Gives typed access to the avatar and name views of the item_ptt_participant layout. The inflate
 * overloads pass the layout resource to ViewDataBinding.inflateInternal. The binding that comes
 * back sets both final fields once in its constructor.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;

public abstract class ItemPttParticipantBinding extends ViewDataBinding {
  @NonNull
  public final AvatarImageView ivParticipantImage;

  @NonNull
  public final AppCompatTextView tvParticipantName;

  /**
   * Order must match ItemPttParticipantBindingImpl, which passes bindings[1] as the avatar and
   * bindings[2] as the name.
   */
  public ItemPttParticipantBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AvatarImageView ivParticipantImage, AppCompatTextView tvParticipantName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivParticipantImage = ivParticipantImage;
    this.tvParticipantName = tvParticipantName;
  }

  @NonNull
  public static ItemPttParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so both overloads give the same result when none was
    // configured.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPttParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding typed as ItemPttParticipantBinding; the library picks the concrete
    // object for R.layout.item_ptt_participant.
    return ViewDataBinding.<ItemPttParticipantBinding>inflateInternal(inflater, R.layout.item_ptt_participant, root, attachToRoot, component);
  }
}
