/*
 * Serves stored attachments to other apps (a viewer opening a document the user tapped), read
 * only, under content://<package>.part/part/<unique id>/<row id>: the bytes, the name and size.
 */
package org.velreno.securesms.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.attachments.AttachmentId;
import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Only reads are served: insert, delete and update change nothing and return null or 0.
 */
public class PartProvider extends ContentProvider {

  private static final String TAG = Log.tag(PartProvider.class);

  private static final String AUTHORITY = "org.msb.vatan.part";

  public static @NonNull Uri getContentUri(@NonNull AttachmentId attachmentId) {
    return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("part")
                            .appendPath(String.valueOf(attachmentId.getUniqueId()))
                            .appendPath(String.valueOf(attachmentId.getRowId()))
                            .build();
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public @Nullable ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
    // Any mode but exactly "r", including "rw", is refused.
    if (!"r".equals(mode)) throw new FileNotFoundException("Read only: " + uri);
    AttachmentId id = attachmentId(uri);

    // The bytes are handed over as a read-only copy, unlinked once open, so the reader gets a
    // seekable file that is gone when it closes it.
    File copy = null;
    try (InputStream in = DatabaseFactory.getAttachmentDatabase(getContext()).getAttachmentStream(id, 0)) {
      copy = File.createTempFile("part", null, getContext().getCacheDir());
      try (OutputStream out = new FileOutputStream(copy)) {
        Util.copy(in, out);
      }
      return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
    } catch (IOException e) {
      Log.w(TAG, e);
      // Every IOException, including one from copying, becomes FileNotFoundException, the only
      // checked exception openFile may throw.
      throw new FileNotFoundException("No part " + uri);
    } finally {
      // Runs after success too, right after the descriptor is opened, and on failure removes a
      // partial copy.
      if (copy != null && !copy.delete()) Log.w(TAG, "Copy not deleted.");
    }
  }

  @Override
  public @Nullable String getType(@NonNull Uri uri) {
    // A malformed uri gives null here, because attachment catches the parse error.
    DatabaseAttachment attachment = attachment(uri);
    return attachment != null ? attachment.getContentType() : null;
  }

  @Override
  public @Nullable Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                                @Nullable String[] selectionArgs, @Nullable String sortOrder)
  {
    DatabaseAttachment attachment = attachment(uri);
    if (attachment == null) return null;

    // The projection is ignored: the cursor always has these two columns and one row.
    MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
    cursor.addRow(new Object[] {attachment.getFileName(), attachment.getSize()});
    return cursor;
  }

  @Override
  public @Nullable Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  /**
   * Only IllegalArgumentException is caught, which also covers NumberFormatException from a
   * non-numeric id.
   */
  private @Nullable DatabaseAttachment attachment(@NonNull Uri uri) {
    try {
      return DatabaseFactory.getAttachmentDatabase(getContext()).getAttachment(attachmentId(uri));
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  private static @NonNull AttachmentId attachmentId(@NonNull Uri uri) {
    // Segment 2 (row id) is passed first and segment 1 (unique id) second; /part/5/12 gives
    // AttachmentId(12, 5). A uri without exactly three segments is rejected.
    if (uri.getPathSegments().size() != 3) throw new IllegalArgumentException("Not a part uri: " + uri);
    return new AttachmentId(Long.parseLong(uri.getPathSegments().get(2)), Long.parseLong(uri.getPathSegments().get(1)));
  }
}
