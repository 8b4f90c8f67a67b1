/*
 * Storage helpers: file names fit for the app's storage.
 */
package org.velreno.securesms.util;

import androidx.annotation.Nullable;

public class StorageUtil {

  /** The name without directories and without the characters file systems refuse; null stays null. */
  public static @Nullable String getCleanFileName(@Nullable String fileName) {
    if (fileName == null) return null;
    String name = fileName.substring(fileName.lastIndexOf('/') + 1);
    return name.replaceAll("[\\\\:*?\"<>|\\x00-\\x1f]", "_");
  }
}
