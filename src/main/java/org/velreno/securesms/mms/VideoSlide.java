/*
 * Turns on hasVideo for its attachment, which also lets Slide's hasQuickVideo check the
 * attachment's quick-video flag.
 */
package org.velreno.securesms.mms;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.attachments.Attachment;

/**
 * A slide holding a video.
 */
public class VideoSlide extends Slide {

  public VideoSlide(@NonNull Context context, @NonNull Attachment attachment) {
    super(context, attachment);
  }

  @Override
  public boolean hasVideo() {
    return true;
  }
}
