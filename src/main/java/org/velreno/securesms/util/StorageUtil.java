/*
 * Storage helpers: file names fit for the app's storage, and where update APKs are downloaded.
 */
package org.velreno.securesms.util;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class StorageUtil {

  /** The name without directories and without the characters file systems refuse; null stays null. */
  public static @Nullable String getCleanFileName(@Nullable String fileName) {
    if (fileName == null) return null;
    String name = fileName.substring(fileName.lastIndexOf('/') + 1);
    return name.replaceAll("[\\\\:*?\"<>|\\x00-\\x1f]", "_");
  }

  /** The public Download folder the app's update APKs are saved in (Download/&lt;app name&gt;). */
  public static @NonNull File getVersionUpdateDownloadDirectory(@NonNull Context context) {
    return Environment.getExternalStoragePublicDirectory(MediaStoreUtil.getApkDirectoryPath(context));
  }
}
