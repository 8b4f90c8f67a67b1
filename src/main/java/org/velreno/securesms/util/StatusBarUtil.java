package org.velreno.securesms.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import org.msb.vatan.R;

/**
 * The status bar's colour for the app's states: normal, a selection (action mode) open, a call
 * going on.
 */
public final class StatusBarUtil {

  private StatusBarUtil() {}

  public static void setDefaultStatusBarColor(@NonNull Activity activity) {
    changeStatusBarColor(activity, ThemeUtil.getThemedColor(activity, androidx.appcompat.R.attr.colorPrimaryDark));
    changeStatusBarIconColor(activity, false);
  }

  public static void changeStatusBarColorForActionModeOn(@NonNull Activity activity) {
    changeStatusBarColor(activity, ContextCompat.getColor(activity, R.color.status_bar_action_mode));
    changeStatusBarIconColor(activity, false);
  }

  public static void changeStatusBarColorForCall(@NonNull Activity activity) {
    changeStatusBarColor(activity, ContextCompat.getColor(activity, R.color.status_bar_call));
    changeStatusBarIconColor(activity, false);
  }

  public static void changeStatusBarColor(@NonNull Activity activity, @ColorInt int color) {
    activity.getWindow().setStatusBarColor(color);
  }

  /**
   * Dark icons (for a light bar) or light icons (for a dark bar).
   */
  public static void changeStatusBarIconColor(@NonNull Activity activity, boolean darkIcons) {
    Window window    = activity.getWindow();
    View   decorView = window.getDecorView();
    WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(darkIcons);
  }
}
