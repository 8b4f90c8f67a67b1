/*
 * Wraps a local uri for an attachment being prepared. Location, key and relay go to Attachment as
 * null because nothing is on the server yet. The data uri and the optional thumbnail uri are
 * returned as given.
 */
package org.velreno.securesms.attachments;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An attachment whose bytes are at a local uri (a blob, a file or a content uri) and not yet in
 * the part table.
 */
public class UriAttachment extends Attachment {

  /**
   * Never null, so getDataUri always has a uri to return, unlike the other kinds.
   */
  private final @NonNull  Uri     dataUri;
  private final @Nullable Uri     thumbnailUri;
  private final           boolean gif;

  public UriAttachment(@NonNull Uri dataUri, @Nullable Uri thumbnailUri, @NonNull String contentType,
                       int transferState, long size, int width, int height, @Nullable String fileName,
                       @Nullable String fastPreflightId, boolean voiceNote, boolean quote, double duration,
                       @Nullable Uri previewUri, @Nullable String blurHash, boolean quickVideo,
                       @Nullable String caption, boolean gif, @Nullable String soundWave,
                       @Nullable String attachmentRefId, @Nullable byte[] digest)
  {
    super(contentType, transferState, size, fileName, null, null, null, digest, fastPreflightId, voiceNote,
          width, height, quote, duration, previewUri, blurHash, quickVideo, caption, soundWave, attachmentRefId);
    this.dataUri      = dataUri;
    this.thumbnailUri = thumbnailUri;
    this.gif          = gif;
  }

  @Override
  public @NonNull Uri getDataUri() {
    return dataUri;
  }

  @Override
  public @Nullable Uri getThumbnailUri() {
    return thumbnailUri;
  }

  /** Shown as a looping image rather than a video. */
  public boolean isGif() {
    return gif;
  }

  @Override
  public boolean equals(Object other) {
    // Only the data uri counts: two attachments of the same file with different captions are
    // equal.
    return other instanceof UriAttachment && dataUri.equals(((UriAttachment) other).dataUri);
  }

  @Override
  public int hashCode() {
    return dataUri.hashCode();
  }
}
