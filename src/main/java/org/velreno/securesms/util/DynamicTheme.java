package org.velreno.securesms.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDelegate;

import org.msb.vatan.R;

/**
 * Gives an activity the app's theme in the light, dark or system mode the user chose (pref_theme),
 * and recreates it on resume when the choice changed meanwhile.
 */
public class DynamicTheme {

  public static final String SYSTEM = "system";
  public static final String LIGHT  = "light";
  public static final String DARK   = "dark";

  private String currentTheme;

  public void onCreate(@NonNull Activity activity) {
    currentTheme = TextSecurePreferences.getTheme(activity);
    setDefaultDayNightMode(activity);
    activity.setTheme(getTheme());
  }

  public void onResume(@NonNull Activity activity) {
    if (currentTheme != null && !currentTheme.equals(TextSecurePreferences.getTheme(activity))) {
      activity.recreate();
    }
  }

  protected @StyleRes int getTheme() {
    return R.style.AppTheme;
  }

  /**
   * Sets the app-wide night mode from the stored theme choice.
   */
  public static void setDefaultDayNightMode(@NonNull Context context) {
    String theme = TextSecurePreferences.getTheme(context);

    if (DARK.equals(theme)) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    } else if (LIGHT.equals(theme)) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    } else {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
  }
}
