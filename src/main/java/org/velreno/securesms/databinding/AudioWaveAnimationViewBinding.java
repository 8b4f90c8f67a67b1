/*
 * Binds the nine sound-wave image views of the audio_wave_animation_view layout, whose root is a
 * ConstraintLayout, to typed fields. Both inflate overloads inflate the layout and hand the result
 * to bind. bind looks up each child by id in a fixed order and either builds the binding or
 * throws, naming the first id it could not find. Once built, a binding only holds these view
 * references and keeps no other state.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.msb.vatan.R;

public final class AudioWaveAnimationViewBinding implements ViewBinding {
  /**
   * This is the view that bind received, cast to ConstraintLayout, and getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView soundWave1;

  @NonNull
  public final ImageView soundWave2;

  @NonNull
  public final ImageView soundWave3;

  @NonNull
  public final ImageView soundWave4;

  @NonNull
  public final ImageView soundWave5;

  @NonNull
  public final ImageView soundWave6;

  @NonNull
  public final ImageView soundWave7;

  @NonNull
  public final ImageView soundWave8;

  @NonNull
  public final ImageView soundWave9;

  public AudioWaveAnimationViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView soundWave1, @NonNull ImageView soundWave2, @NonNull ImageView soundWave3,
      @NonNull ImageView soundWave4, @NonNull ImageView soundWave5, @NonNull ImageView soundWave6,
      @NonNull ImageView soundWave7, @NonNull ImageView soundWave8, @NonNull ImageView soundWave9) {
    this.rootView = rootView;
    this.soundWave1 = soundWave1;
    this.soundWave2 = soundWave2;
    this.soundWave3 = soundWave3;
    this.soundWave4 = soundWave4;
    this.soundWave5 = soundWave5;
    this.soundWave6 = soundWave6;
    this.soundWave7 = soundWave7;
    this.soundWave8 = soundWave8;
    this.soundWave9 = soundWave9;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioWaveAnimationViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached; the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioWaveAnimationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build layout params for
    // the root from the parent. It also makes the call return the layout root rather than the
    // parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.audio_wave_animation_view, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioWaveAnimationViewBinding bind(@NonNull View rootView) {
    // Remembers the id being looked up so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding the failing
    // resource id, so only nine successful lookups reach the return. For example, if soundWave3 is
    // absent, soundWave1 and soundWave2 are found and then discarded, and the message names the
    // soundWave3 id.
    missingId: {
      id = R.id.soundWave1;
      ImageView soundWave1 = ViewBindings.findChildViewById(rootView, id);
      if (soundWave1 == null) {
        break missingId;
      }

      id = R.id.soundWave2;
      ImageView soundWave2 = ViewBindings.findChildViewById(rootView, id);
      if (soundWave2 == null) {
        break missingId;
      }

      id = R.id.soundWave3;
      ImageView soundWave3 = ViewBindings.findChildViewById(rootView, id);
      if (soundWave3 == null) {
        break missingId;
      }

      id = R.id.soundWave4;
      ImageView soundWave4 = ViewBindings.findChildViewById(rootView, id);
      if (soundWave4 == null) {
        break missingId;
      }

      id = R.id.soundWave5;
      ImageView soundWave5 = ViewBindings.findChildViewById(rootView, id);
      if (soundWave5 == null) {
        break missingId;
      }

      id = R.id.soundWave6;
      ImageView soundWave6 = ViewBindings.findChildViewById(rootView, id);
      if (soundWave6 == null) {
        break missingId;
      }

      id = R.id.soundWave7;
      ImageView soundWave7 = ViewBindings.findChildViewById(rootView, id);
      if (soundWave7 == null) {
        break missingId;
      }

      id = R.id.soundWave8;
      ImageView soundWave8 = ViewBindings.findChildViewById(rootView, id);
      if (soundWave8 == null) {
        break missingId;
      }

      id = R.id.soundWave9;
      ImageView soundWave9 = ViewBindings.findChildViewById(rootView, id);
      if (soundWave9 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is called on a root that is not a
      // ConstraintLayout.
      return new AudioWaveAnimationViewBinding((ConstraintLayout) rootView, soundWave1, soundWave2,
          soundWave3, soundWave4, soundWave5, soundWave6, soundWave7, soundWave8, soundWave9);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
