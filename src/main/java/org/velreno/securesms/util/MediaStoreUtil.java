package org.velreno.securesms.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;

import org.msb.vatan.R;

import java.io.File;

/**
 * Where the app's own files go in shared storage: downloaded update APKs, and the generic video
 * thumbnail of an HTML export.
 */
public final class MediaStoreUtil {

  private MediaStoreUtil() {}

  /**
   * Whether files are saved through MediaStore (Android 10 on) rather than by path.
   */
  public static boolean isSupportSdkMediaStore() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }

  /**
   * The update APKs' folder, relative to the shared storage root: Download/&lt;app name&gt;.
   */
  public static @NonNull String getApkDirectoryPath(@NonNull Context context) {
    return Environment.DIRECTORY_DOWNLOADS + File.separator + context.getString(R.string.app_name);
  }

  /**
   * An update APK's path inside Download: &lt;app name&gt;/&lt;app name&gt;-&lt;version&gt;.apk.
   */
  public static @NonNull String getRelativePathDownloadApk(@NonNull Context context, @NonNull String version) {
    String name = context.getString(R.string.app_name);
    return name + File.separator + name + "-" + version + ".apk";
  }

  /**
   * The generic video thumbnail an HTML export writes, relative to the export folder.
   */
  public static @NonNull String getVideoThumbnailPathForHtmlBackup() {
    return "media" + File.separator + "video-thumbnail" + File.separator + "video-thumbnail.jpg";
  }
}
