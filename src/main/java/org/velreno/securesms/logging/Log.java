/*
 * Static helpers pass a tag, a message and an optional throwable to android.util.Log at five
 * levels: v, d, i, w and e. At each level the two-argument overload forwards to the three-argument
 * form with a null throwable. The throwable-only overloads of d, w and e first build a message
 * with messageOf. The class keeps no state, so calls can come in any order from any caller.
 */
package org.velreno.securesms.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The app's logger. Each call is handed on to android.util.Log under the given tag; a message-less
 * call logs the throwable's own text.
 */
public final class Log {

  /**
   * The class has only static members, and the private constructor stops anyone from making an
   * instance.
   */
  private Log() {}

  /**
   * A tag for the class, cut to the 23 characters android.util.Log accepts on older releases.
   */
  public static String tag(@NonNull Class<?> clazz) {
    String simpleName = clazz.getSimpleName();
    // A 30-character simple name keeps its first 23 characters. A name of 23 characters or fewer
    // comes back unchanged.
    return simpleName.length() > 23 ? simpleName.substring(0, 23) : simpleName;
  }

  public static void v(String tag, String message) {
    v(tag, message, null);
  }

  public static void v(String tag, String message, @Nullable Throwable t) {
    // String.valueOf turns a null message into the text "null", so android.util.Log always gets a
    // non-null string. The same happens in d, i, w and e.
    android.util.Log.v(tag, String.valueOf(message), t);
  }

  public static void d(String tag, String message) {
    d(tag, message, null);
  }

  public static void d(String tag, Throwable t) {
    d(tag, messageOf(t), t);
  }

  public static void d(String tag, String message, @Nullable Throwable t) {
    android.util.Log.d(tag, String.valueOf(message), t);
  }

  public static void i(String tag, String message) {
    i(tag, message, null);
  }

  public static void i(String tag, String message, @Nullable Throwable t) {
    android.util.Log.i(tag, String.valueOf(message), t);
  }

  public static void w(String tag, String message) {
    w(tag, message, null);
  }

  public static void w(String tag, Throwable t) {
    w(tag, messageOf(t), t);
  }

  public static void w(String tag, String message, @Nullable Throwable t) {
    android.util.Log.w(tag, String.valueOf(message), t);
  }

  public static void e(String tag, String message) {
    e(tag, message, null);
  }

  public static void e(String tag, Throwable t) {
    e(tag, messageOf(t), t);
  }

  public static void e(String tag, String message, @Nullable Throwable t) {
    android.util.Log.e(tag, String.valueOf(message), t);
  }

  private static String messageOf(@Nullable Throwable t) {
    // A null throwable gives "null". A throwable whose getMessage() is null also gives "null",
    // through String.valueOf.
    return t != null ? String.valueOf(t.getMessage()) : "null";
  }
}
