/*
 * Hands out Android system services by class through ContextCompat.getSystemService, so callers
 * get each manager already typed instead of casting a lookup by service name. Each method is a
 * one-line static call on the given context. It returns whatever ContextCompat returns, which can
 * be null when the device does not offer that service.
 */
package org.velreno.securesms.util;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * The system services the app uses, typed.
 */
public final class ServiceUtil {

  /**
   * Private so the class is never instantiated; it holds only static lookups.
   */
  private ServiceUtil() {}

  public static InputMethodManager getInputMethodManager(@NonNull Context context) {
    // Each lookup goes through the context passed in and nothing is cached, so repeated calls
    // simply ask again.
    return ContextCompat.getSystemService(context, InputMethodManager.class);
  }

  public static WindowManager getWindowManager(@NonNull Context context) {
    return ContextCompat.getSystemService(context, WindowManager.class);
  }

  public static ConnectivityManager getConnectivityManager(@NonNull Context context) {
    return ContextCompat.getSystemService(context, ConnectivityManager.class);
  }

  public static AlarmManager getAlarmManager(@NonNull Context context) {
    return ContextCompat.getSystemService(context, AlarmManager.class);
  }

  public static DownloadManager getDownloadManager(@NonNull Context context) {
    return ContextCompat.getSystemService(context, DownloadManager.class);
  }

  public static KeyguardManager getKeyguardManager(@NonNull Context context) {
    return ContextCompat.getSystemService(context, KeyguardManager.class);
  }

  public static LocationManager getLocationManager(@NonNull Context context) {
    return ContextCompat.getSystemService(context, LocationManager.class);
  }

  public static Vibrator getVibrator(@NonNull Context context) {
    return ContextCompat.getSystemService(context, Vibrator.class);
  }
}
