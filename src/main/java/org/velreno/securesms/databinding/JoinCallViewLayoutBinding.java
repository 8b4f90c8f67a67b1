/*
 * Binds the join_call_view_layout layout: a ConstraintLayout root with three avatars, four text
 * views and a join button. inflate inflates without attaching, adds the root to the parent when
 * asked, and hands it to bind. bind looks up each child by ID in a fixed order and stops at the
 * first absent one, throwing a NullPointerException that names that ID. Only when all eight are
 * found does it build the binding, so an instance from bind never holds a null view.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.emoji.EmojiTextView;

public final class JoinCallViewLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AvatarImageView joinCallViewCallerAvatar;

  @NonNull
  public final EmojiTextView joinCallViewCallerText;

  @NonNull
  public final TextView joinCallViewDescriptionText;

  @NonNull
  public final AvatarImageView joinCallViewFirstAvatar;

  @NonNull
  public final MaterialButton joinCallViewJoinButton;

  @NonNull
  public final TextView joinCallViewParticipantCountText;

  @NonNull
  public final TextView joinCallViewParticipantSizeText;

  @NonNull
  public final AvatarImageView joinCallViewSecondAvatar;

  /**
   * Stores the views as given and checks nothing. Callers of this public constructor directly,
   * rather than through bind, must pass non-null views from the matching layout themselves.
   */
  public JoinCallViewLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarImageView joinCallViewCallerAvatar,
      @NonNull EmojiTextView joinCallViewCallerText,
      @NonNull TextView joinCallViewDescriptionText,
      @NonNull AvatarImageView joinCallViewFirstAvatar,
      @NonNull MaterialButton joinCallViewJoinButton,
      @NonNull TextView joinCallViewParticipantCountText,
      @NonNull TextView joinCallViewParticipantSizeText,
      @NonNull AvatarImageView joinCallViewSecondAvatar) {
    this.rootView = rootView;
    this.joinCallViewCallerAvatar = joinCallViewCallerAvatar;
    this.joinCallViewCallerText = joinCallViewCallerText;
    this.joinCallViewDescriptionText = joinCallViewDescriptionText;
    this.joinCallViewFirstAvatar = joinCallViewFirstAvatar;
    this.joinCallViewJoinButton = joinCallViewJoinButton;
    this.joinCallViewParticipantCountText = joinCallViewParticipantCountText;
    this.joinCallViewParticipantSizeText = joinCallViewParticipantSizeText;
    this.joinCallViewSecondAvatar = joinCallViewSecondAvatar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout the binding was built from. This is the view to add to a
    // hierarchy when inflate was called with attachToParent false.
    return rootView;
  }

  @NonNull
  public static JoinCallViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the layout's root and not the parent.
    // Attaching happens separately below.
    View root = inflater.inflate(R.layout.join_call_view_layout, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoinCallViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step overwrites id before its lookup, so after a break id names exactly the view that
    // failed. For example, if the caller avatar is found but the caller text is not, id holds
    // R.id.join_call_view_caller_text.
    missingId: {
      id = R.id.join_call_view_caller_avatar;
      // The generic result is checked against AvatarImageView at assignment, so a view of another
      // class under this ID throws ClassCastException instead of taking the break.
      AvatarImageView joinCallViewCallerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (joinCallViewCallerAvatar == null) {
        break missingId;
      }

      id = R.id.join_call_view_caller_text;
      // The caller text must be an EmojiTextView or a subclass; a plain TextView under this ID
      // fails the cast.
      EmojiTextView joinCallViewCallerText = ViewBindings.findChildViewById(rootView, id);
      if (joinCallViewCallerText == null) {
        break missingId;
      }

      id = R.id.join_call_view_description_text;
      TextView joinCallViewDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (joinCallViewDescriptionText == null) {
        break missingId;
      }

      id = R.id.join_call_view_first_avatar;
      // The first and second avatars use the same AvatarImageView type as the caller avatar, but
      // each has its own ID and field.
      AvatarImageView joinCallViewFirstAvatar = ViewBindings.findChildViewById(rootView, id);
      if (joinCallViewFirstAvatar == null) {
        break missingId;
      }

      id = R.id.join_call_view_join_button;
      // The join button must be a MaterialButton or a subclass of it for this assignment to
      // succeed.
      MaterialButton joinCallViewJoinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinCallViewJoinButton == null) {
        break missingId;
      }

      id = R.id.join_call_view_participant_count_text;
      // The participant count and participant size texts are separate IDs, and each is checked on
      // its own.
      TextView joinCallViewParticipantCountText = ViewBindings.findChildViewById(rootView, id);
      if (joinCallViewParticipantCountText == null) {
        break missingId;
      }

      id = R.id.join_call_view_participant_size_text;
      TextView joinCallViewParticipantSizeText = ViewBindings.findChildViewById(rootView, id);
      if (joinCallViewParticipantSizeText == null) {
        break missingId;
      }

      id = R.id.join_call_view_second_avatar;
      // The last lookup; if it succeeds, every required view is present.
      AvatarImageView joinCallViewSecondAvatar = ViewBindings.findChildViewById(rootView, id);
      if (joinCallViewSecondAvatar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's top-level view must be one.
      return new JoinCallViewLayoutBinding((ConstraintLayout) rootView, joinCallViewCallerAvatar,
          joinCallViewCallerText, joinCallViewDescriptionText, joinCallViewFirstAvatar,
          joinCallViewJoinButton, joinCallViewParticipantCountText,
          joinCallViewParticipantSizeText, joinCallViewSecondAvatar);
    }
    // Builds the message from the resource name of the ID left in id by the failed step, so the
    // error points to the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
