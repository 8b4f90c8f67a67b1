package org.velreno.securesms.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files and folders: digests, deleting trees, and turning storage-provider document URIs into
 * file paths.
 */
public final class FileUtils {

  private FileUtils() {}

  /**
   * The SHA-256 digest of everything the stream holds. The stream is left open.
   */
  public static @NonNull byte[] getFileDigest(@NonNull InputStream in) throws IOException {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[]        buffer = new byte[8192];
      int           read;

      while ((read = in.read(buffer)) != -1) {
        digest.update(buffer, 0, read);
      }

      return digest.digest();
    } catch (NoSuchAlgorithmException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Deletes what the directory holds and keeps the directory.
   */
  public static void deleteDirectoryContents(@Nullable File directory) {
    if (directory == null || !directory.isDirectory()) return;

    File[] files = directory.listFiles();
    if (files == null) return;

    for (File file : files) {
      if (file.isDirectory()) deleteDirectory(file);
      else                    file.delete();
    }
  }

  /**
   * Deletes the directory and all it holds.
   */
  public static void deleteDirectory(@Nullable File directory) {
    if (directory == null || !directory.exists()) return;

    deleteDirectoryContents(directory);
    directory.delete();
  }

  public static boolean isDownloadsDocument(@NonNull Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  /**
   * The file path of a document of the external storage provider ("primary:Folder/file" is
   * Folder/file on the shared storage root, another volume id is /storage/&lt;id&gt;). Other
   * documents have no path: IllegalArgumentException.
   */
  public static @NonNull String getPath(@NonNull Context context, @NonNull Uri uri) {
    if (!"com.android.externalstorage.documents".equals(uri.getAuthority())) {
      throw new IllegalArgumentException("No file path for " + uri);
    }

    String[] split  = DocumentsContract.getDocumentId(uri).split(":", 2);
    String   volume = split[0];
    String   path   = split.length > 1 ? split[1] : "";
    File     root   = "primary".equalsIgnoreCase(volume) ? Environment.getExternalStorageDirectory()
                                                         : new File("/storage", volume);

    return path.isEmpty() ? root.getAbsolutePath() : new File(root, path).getAbsolutePath();
  }
}
