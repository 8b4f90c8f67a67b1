package org.velreno.securesms.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/**
 * Reads the current theme: whether it is dark, and the colours and drawables its attributes name.
 */
public final class ThemeUtil {

  private ThemeUtil() {}

  public static boolean isDarkTheme(@NonNull Context context) {
    int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    return nightMode == Configuration.UI_MODE_NIGHT_YES;
  }

  /**
   * The colour the theme gives the attribute, or 0 (transparent) when it gives none.
   */
  public static @ColorInt int getThemedColor(@NonNull Context context, @AttrRes int attr) {
    TypedValue typedValue = new TypedValue();

    if (!context.getTheme().resolveAttribute(attr, typedValue, true)) {
      return 0;
    }

    if (typedValue.resourceId != 0) {
      return context.getColor(typedValue.resourceId);
    }

    return typedValue.data;
  }

  /**
   * The drawable resource the theme gives the attribute, or 0 when it gives none.
   */
  public static @DrawableRes int getChatBackground(@NonNull Context context, @AttrRes int attr) {
    TypedValue typedValue = new TypedValue();

    if (!context.getTheme().resolveAttribute(attr, typedValue, true)) {
      return 0;
    }

    return typedValue.resourceId;
  }
}
