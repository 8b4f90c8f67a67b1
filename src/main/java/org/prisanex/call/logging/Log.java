/*
 * Static front for the call module's logging, with the same levels and overloads (v, d, i, w, e)
 * as the app's logger. Each method passes its arguments unchanged to the method of the same name
 * there, so tags, formatting and output are all decided by the app's logger.
 */
package org.prisanex.call.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The call module's logger: the same calls as the app's org.velreno.securesms.logging.Log, handed
 * on to it so both modules log one way.
 */
public final class Log {

  /**
   * Only the static methods are used, so no instance is ever made.
   */
  private Log() {}

  /**
   * The tag is built by the app's logger, so the same class gets the same tag in both modules.
   */
  public static String tag(@NonNull Class<?> clazz) {
    return org.velreno.securesms.logging.Log.tag(clazz);
  }

  public static void v(String tag, String message) {
    org.velreno.securesms.logging.Log.v(tag, message);
  }

  public static void v(String tag, String message, @Nullable Throwable t) {
    org.velreno.securesms.logging.Log.v(tag, message, t);
  }

  public static void d(String tag, String message) {
    org.velreno.securesms.logging.Log.d(tag, message);
  }

  public static void d(String tag, String message, @Nullable Throwable t) {
    org.velreno.securesms.logging.Log.d(tag, message, t);
  }

  public static void i(String tag, String message) {
    org.velreno.securesms.logging.Log.i(tag, message);
  }

  public static void i(String tag, String message, @Nullable Throwable t) {
    org.velreno.securesms.logging.Log.i(tag, message, t);
  }

  public static void w(String tag, String message) {
    org.velreno.securesms.logging.Log.w(tag, message);
  }

  /**
   * This overload logs only the throwable, with no message text.
   */
  public static void w(String tag, Throwable t) {
    org.velreno.securesms.logging.Log.w(tag, t);
  }

  public static void w(String tag, String message, @Nullable Throwable t) {
    org.velreno.securesms.logging.Log.w(tag, message, t);
  }

  public static void e(String tag, String message) {
    org.velreno.securesms.logging.Log.e(tag, message);
  }

  /**
   * This overload logs only the throwable, with no message text.
   */
  public static void e(String tag, Throwable t) {
    org.velreno.securesms.logging.Log.e(tag, t);
  }

  public static void e(String tag, String message, @Nullable Throwable t) {
    org.velreno.securesms.logging.Log.e(tag, message, t);
  }
}
