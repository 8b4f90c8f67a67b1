/*
 * Reads the decor view's system UI flags, changes only the light-navigation-bar bit according to
 * the theme, and writes them back, so other flags already set stay as they are.
 */
package org.velreno.securesms.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * Window look: the navigation bar's icons follow the theme, dark on a light theme.
 */
public final class WindowUtil {

  private WindowUtil() {}

  public static void setLightNavigationBarFromTheme(@NonNull Activity activity) {
    // Before API 26 the light navigation bar flag does not exist, so nothing is changed.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

    Window window = activity.getWindow();
    View   decor  = window.getDecorView();
    int    flags  = decor.getSystemUiVisibility();

    if (ThemeUtil.isDarkTheme(activity)) {
      flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
    } else {
      flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
    }
    decor.setSystemUiVisibility(flags);
  }
}
