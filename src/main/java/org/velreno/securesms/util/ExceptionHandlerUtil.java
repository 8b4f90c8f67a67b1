package org.velreno.securesms.util;

import androidx.annotation.Nullable;

import org.velreno.securesms.logging.Log;

/**
 * Reports caught exceptions and extra notes. No crash-report service is reachable from this build,
 * so each report goes to the app's log at once, under this class's tag.
 */
public final class ExceptionHandlerUtil {

  private static final String TAG = Log.tag(ExceptionHandlerUtil.class);

  private ExceptionHandlerUtil() {}

  public static void captureException(@Nullable Throwable throwable) {
    Log.e(TAG, "Captured exception", throwable);
  }

  public static void captureExtraLog(@Nullable String message) {
    Log.w(TAG, message);
  }

  /**
   * Waits up to the given time for reports still being sent. Reports are written as they come,
   * so none is ever pending.
   */
  public static void flush(long timeoutMillis) {
  }
}
