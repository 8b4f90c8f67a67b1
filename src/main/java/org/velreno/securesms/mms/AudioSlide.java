/*
 * Marks a slide as audio: the attachment goes to Slide unchanged, and only hasAudio is overridden,
 * to answer true.
 */
package org.velreno.securesms.mms;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.attachments.Attachment;

/**
 * A slide holding audio.
 */
public class AudioSlide extends Slide {

  public AudioSlide(@NonNull Context context, @NonNull Attachment attachment) {
    super(context, attachment);
  }

  @Override
  public boolean hasAudio() {
    return true;
  }
}
