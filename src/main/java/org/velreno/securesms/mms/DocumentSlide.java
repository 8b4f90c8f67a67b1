/*
 * Marks a slide as a document. The attachment goes to Slide unchanged, and only hasDocument is
 * overridden, to answer true.
 */
package org.velreno.securesms.mms;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.attachments.Attachment;

/**
 * A slide holding a document or other file.
 */
public class DocumentSlide extends Slide {

  public DocumentSlide(@NonNull Context context, @NonNull Attachment attachment) {
    super(context, attachment);
  }

  @Override
  public boolean hasDocument() {
    return true;
  }
}
