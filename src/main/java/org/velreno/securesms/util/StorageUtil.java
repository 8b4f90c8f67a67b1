/*
 * Storage helpers: file names fit for the app's storage.
 */
package org.velreno.securesms.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.permissions.Permissions;

import java.io.File;

public class StorageUtil {

  /** From Android 10 the app writes its own downloads without a permission; before, it needs storage write access. */
  public static boolean canWriteToMediaStore() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
           Permissions.hasAll(ApplicationDependencies.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /** The shared folder the update APKs are downloaded to. */
  public static @NonNull File getVersionUpdateDownloadDirectory(@NonNull Context context) {
    return Environment.getExternalStoragePublicDirectory(MediaStoreUtil.getApkDirectoryPath(context));
  }

  /** The name without directories and without the characters file systems refuse; null stays null. */
  public static @Nullable String getCleanFileName(@Nullable String fileName) {
    if (fileName == null) return null;
    String name = fileName.substring(fileName.lastIndexOf('/') + 1);
    return name.replaceAll("[\\\\:*?\"<>|\\x00-\\x1f]", "_");
  }
}
