/*
 * The local copies of profile thumbnails (the small pictures the directory and the profile send):
 * one file per address in the app's private thumbnails folder.
 */
package org.velreno.securesms.profiles;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.Address;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThumbnailHelper {

  private static final String THUMBNAIL_DIRECTORY = "thumbnails";

  public @NonNull InputStream getInputStreamFor(@NonNull Context context, @NonNull Address address) throws IOException {
    return new FileInputStream(getThumbnailFile(context, address));
  }

  public @NonNull File getThumbnailFile(@NonNull Context context, @NonNull Address address) {
    File directory = context.getDir(THUMBNAIL_DIRECTORY, Context.MODE_PRIVATE);
    return new File(directory, address.serialize());
  }

  /** Stores the thumbnail of the address; null or empty data removes it. */
  public void setThumbnail(@NonNull Context context, @NonNull Address address, @Nullable byte[] data) throws IOException {
    if (data == null || data.length == 0) {
      delete(context, address);
      return;
    }

    try (OutputStream out = new FileOutputStream(getThumbnailFile(context, address))) {
      out.write(data);
    }
  }

  public void delete(@NonNull Context context, @NonNull Address address) throws IOException {
    File file = getThumbnailFile(context, address);
    if (file.exists() && !file.delete()) throw new IOException("Could not delete " + file);
  }
}
