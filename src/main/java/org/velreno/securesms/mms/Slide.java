/*
 * Wraps one attachment for display. Its getters pass the attachment's content type, uris, name,
 * caption, size, duration and transfer state straight through, with the name and caption wrapped
 * in Optional. The media flags all return false here; a subclass overrides the one for its kind,
 * as VideoSlide does for video, and hasQuickVideo builds on that flag.
 */
package org.velreno.securesms.mms;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.database.AttachmentDatabase;
import org.whispersystems.libsignal.util.guava.Optional;

/**
 * One attachment of a message as the conversation shows it; the subclasses say which kind of
 * media it holds.
 */
public abstract class Slide {

  protected final Context    context;
  protected final Attachment attachment;

  public Slide(@NonNull Context context, @NonNull Attachment attachment) {
    this.context    = context;
    this.attachment = attachment;
  }

  public @NonNull Attachment asAttachment() {
    return attachment;
  }

  public @NonNull String getContentType() {
    return attachment.getContentType();
  }

  public @Nullable Uri getUri() {
    return attachment.getDataUri();
  }

  public @Nullable Uri getThumbnailUri() {
    return attachment.getThumbnailUri();
  }

  public @Nullable Uri getPreviewUri() {
    return attachment.getPreviewUri();
  }

  public @NonNull Optional<String> getFileName() {
    return Optional.fromNullable(attachment.getFileName());
  }

  public @NonNull Optional<String> getCaption() {
    return Optional.fromNullable(attachment.getCaption());
  }

  public long getFileSize() {
    return attachment.getSize();
  }

  public double getDuration() {
    return attachment.getDuration();
  }

  public int getTransferState() {
    return attachment.getTransferState();
  }

  public boolean isInProgress() {
    return attachment.isInProgress();
  }

  /**
   * A failed transfer counts as pending just like one not yet started; any other state gives
   * false.
   */
  public boolean isPendingDownload() {
    return getTransferState() == AttachmentDatabase.TRANSFER_PROGRESS_FAILED ||
           getTransferState() == AttachmentDatabase.TRANSFER_PROGRESS_PENDING;
  }

  public boolean hasImage() {
    return false;
  }

  public boolean hasVideo() {
    return false;
  }

  public boolean hasAudio() {
    return false;
  }

  public boolean hasDocument() {
    return false;
  }

  /**
   * True only for a video slide whose attachment is also flagged quick video; a non-video slide
   * never is, whatever the attachment says.
   */
  public boolean hasQuickVideo() {
    return hasVideo() && attachment.isQuickVideo();
  }

  /**
   * Two slides are equal when their attachments are equal, whatever their subclasses, and hashCode
   * follows the attachment to stay consistent with this.
   */
  @Override
  public boolean equals(Object other) {
    return other instanceof Slide && attachment.equals(((Slide) other).attachment);
  }

  @Override
  public int hashCode() {
    return attachment.hashCode();
  }
}
