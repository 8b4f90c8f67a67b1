package com.klinker.android.logger;

/**
 * Stand-in for the klinker logger (com.klinker.android.logger.Log): the called member, handed on to
 * android.util.Log.
 */
public final class Log {

  private Log() {}

  public static void e(String tag, String message, Throwable t) {
    android.util.Log.e(tag, message, t);
  }
}
