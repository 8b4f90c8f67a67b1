/*
 * Marks a slide as an image, which AttachmentManager also uses for GIFs. Only hasImage is
 * overridden, to answer true.
 */
package org.velreno.securesms.mms;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.attachments.Attachment;

/**
 * A slide holding an image.
 */
public class ImageSlide extends Slide {

  public ImageSlide(@NonNull Context context, @NonNull Attachment attachment) {
    super(context, attachment);
  }

  @Override
  public boolean hasImage() {
    return true;
  }
}
