/*
 * Storage helpers: file names fit for the app's storage, where update APKs are downloaded, and
 * whether the app may save to shared storage.
 */
package org.velreno.securesms.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.permissions.Permissions;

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

  /** Through MediaStore (Android 10 on) always; before that, once storage may be written. */
  public static boolean canWriteToMediaStore() {
    return MediaStoreUtil.isSupportSdkMediaStore() ||
           Permissions.hasAll(ApplicationDependencies.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }
}
