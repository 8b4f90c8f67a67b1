/*
 * The app's own content uris for message parts: stored attachments (part and thumbnail uris of
 * the part table) and blobs (BlobProvider). Opens them and tells their size, name, type and
 * duration; getAttachmentPublicUri gives the uri other apps open a stored part through.
 */
package org.velreno.securesms.mms;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.attachments.AttachmentId;
import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.providers.BlobProvider;
import org.velreno.securesms.providers.PartProvider;

import java.io.IOException;
import java.io.InputStream;

public class PartAuthority {

  private static final String AUTHORITY = "org.msb.vatan.provider.securesms";

  private static final int PART_ROW  = 1;
  private static final int THUMB_ROW = 2;

  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    uriMatcher.addURI(AUTHORITY, "part/*/#", PART_ROW);
    uriMatcher.addURI(AUTHORITY, "thumb/*/#", THUMB_ROW);
  }

  public static boolean isLocalUri(@Nullable Uri uri) {
    if (uri == null) return false;
    int match = uriMatcher.match(uri);
    return match == PART_ROW || match == THUMB_ROW || BlobProvider.isAuthority(uri);
  }

  public static @NonNull InputStream getAttachmentStream(@NonNull Context context, @NonNull Uri uri) throws IOException {
    switch (uriMatcher.match(uri)) {
      case PART_ROW:  return DatabaseFactory.getAttachmentDatabase(context).getAttachmentStream(attachmentId(uri), 0);
      case THUMB_ROW: return DatabaseFactory.getAttachmentDatabase(context).getThumbnailStream(attachmentId(uri));
    }

    if (BlobProvider.isAuthority(uri)) return BlobProvider.getInstance().getStream(context, uri);

    InputStream in = context.getContentResolver().openInputStream(uri);
    if (in == null) throw new IOException("Nothing to read at " + uri);
    return in;
  }

  public static @Nullable String getAttachmentFileName(@NonNull Context context, @NonNull Uri uri) {
    if (BlobProvider.isAuthority(uri)) return BlobProvider.getFileName(uri);
    DatabaseAttachment attachment = attachment(context, uri);
    return attachment != null ? attachment.getFileName() : null;
  }

  public static @Nullable Long getAttachmentSize(@NonNull Context context, @NonNull Uri uri) {
    if (BlobProvider.isAuthority(uri)) return BlobProvider.getFileSize(uri);
    DatabaseAttachment attachment = attachment(context, uri);
    return attachment != null ? attachment.getSize() : null;
  }

  public static @Nullable String getAttachmentContentType(@NonNull Context context, @NonNull Uri uri) {
    if (BlobProvider.isAuthority(uri)) return BlobProvider.getMimeType(uri);
    DatabaseAttachment attachment = attachment(context, uri);
    return attachment != null ? attachment.getContentType() : null;
  }

  /** The stored duration of an audio or video part; 0 for anything else. */
  public static double getAttachmentDuration(@NonNull Context context, @NonNull Uri uri) {
    DatabaseAttachment attachment = attachment(context, uri);
    return attachment != null ? attachment.getDuration() : 0;
  }

  /** A stored part as PartProvider serves it to other apps; other uris as they are. */
  public static @Nullable Uri getAttachmentPublicUri(@Nullable Uri uri) {
    return uri != null && uriMatcher.match(uri) == PART_ROW ? PartProvider.getContentUri(attachmentId(uri)) : uri;
  }

  private static @Nullable DatabaseAttachment attachment(@NonNull Context context, @NonNull Uri uri) {
    int match = uriMatcher.match(uri);
    if (match != PART_ROW && match != THUMB_ROW) return null;
    return DatabaseFactory.getAttachmentDatabase(context).getAttachment(attachmentId(uri));
  }

  /** The id in a part or thumbnail uri: .../<unique id>/<row id>. */
  private static @NonNull AttachmentId attachmentId(@NonNull Uri uri) {
    return new AttachmentId(Long.parseLong(uri.getPathSegments().get(2)), Long.parseLong(uri.getPathSegments().get(1)));
  }
}
