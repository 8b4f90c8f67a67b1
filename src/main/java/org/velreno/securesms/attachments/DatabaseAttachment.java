/*
 * Adds a row's identity and two stored-data flags to Attachment and turns them into content uris.
 * getDataUri and getThumbnailUri give null when their flag is false, and otherwise the base uri
 * extended by the unique id and then the row id. Equality and hashing use the AttachmentId alone.
 */
package org.velreno.securesms.attachments;

import android.content.ContentUris;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An attachment as the part table holds it: with its id, the message it belongs to and whether
 * its bytes (and a thumbnail) are stored here.
 */
public class DatabaseAttachment extends Attachment {

  /** Where the stored bytes and thumbnails are found: .../part/<unique id>/<row id>. */
  private static final Uri PART_URI      = Uri.parse("content://org.msb.vatan.provider.securesms/part");
  /**
   * Same layout as PART_URI, under the thumb path.
   */
  private static final Uri THUMBNAIL_URI = Uri.parse("content://org.msb.vatan.provider.securesms/thumb");

  private final AttachmentId attachmentId;
  private final long         mmsId;
  private final boolean      hasData;
  private final boolean      hasThumbnail;

  public DatabaseAttachment(AttachmentId attachmentId, long mmsId, boolean hasData, boolean hasThumbnail,
                            @NonNull String contentType, int transferProgress, long size, @Nullable String fileName,
                            @Nullable String location, @Nullable String key, @Nullable String relay,
                            @Nullable byte[] digest, @Nullable String fastPreflightId, boolean voiceNote,
                            int width, int height, boolean quote, double duration, @Nullable Uri previewUri,
                            @Nullable String blurHash, boolean quickVideo, @Nullable String caption,
                            @Nullable String soundWave, @Nullable String attachmentRefId)
  {
    super(contentType, transferProgress, size, fileName, location, key, relay, digest, fastPreflightId, voiceNote,
          width, height, quote, duration, previewUri, blurHash, quickVideo, caption, soundWave, attachmentRefId);
    this.attachmentId = attachmentId;
    this.mmsId        = mmsId;
    this.hasData      = hasData;
    this.hasThumbnail = hasThumbnail;
  }

  @Override
  public @Nullable Uri getDataUri() {
    // Null when hasData is false, so callers must check before opening the bytes.
    return hasData ? uriFor(PART_URI) : null;
  }

  @Override
  public @Nullable Uri getThumbnailUri() {
    return hasThumbnail ? uriFor(THUMBNAIL_URI) : null;
  }

  private Uri uriFor(Uri base) {
    // Appends the unique id first, then the row id: unique 1700 and row 42 give PART_URI/1700/42.
    return ContentUris.withAppendedId(ContentUris.withAppendedId(base, attachmentId.getUniqueId()), attachmentId.getRowId());
  }

  public AttachmentId getAttachmentId() {
    return attachmentId;
  }

  public long getMmsId() {
    return mmsId;
  }

  public boolean hasData() {
    return hasData;
  }

  public boolean hasThumbnail() {
    return hasThumbnail;
  }

  @Override
  public boolean equals(Object other) {
    // Compares only the AttachmentId, so two loads of the same row are equal even when their
    // transfer states differ.
    return other instanceof DatabaseAttachment && attachmentId.equals(((DatabaseAttachment) other).attachmentId);
  }

  @Override
  public int hashCode() {
    return attachmentId.hashCode();
  }
}
