/*
 * An activity calls onCreate. It resolves the stored choice to a Locale, keeps it for
 * getCurrentLocale and applies it to the activity's resources. Before onCreate, getCurrentLocale
 * returns null.
 */
package org.velreno.securesms.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Shows an activity in the language the user chose (pref_language): a language tag such as "tr"
 * or "en-US", or "zz" for the system's language.
 */
public class DynamicLanguage {

  public static final String DEFAULT = "zz";

  private Locale currentLocale;

  public void onCreate(@NonNull Activity activity) {
    currentLocale = getSelectedLocale(activity);
    setContextLocale(activity, currentLocale);
  }

  public Locale getCurrentLocale() {
    return currentLocale;
  }

  public static @NonNull Locale getSelectedLocale(@NonNull Context context) {
    String language = TextSecurePreferences.getLanguage(context);

    // A missing preference is treated the same as "zz".
    if (language == null || DEFAULT.equals(language)) {
      // Reads the device's first locale from the system resources, which this class never changes,
      // rather than from the app's own resources.
      return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    // Underscores become hyphens so that a stored "en_US" parses as the tag "en-US".
    return Locale.forLanguageTag(language.replace('_', '-'));
  }

  @SuppressWarnings("deprecation")
  private static void setContextLocale(@NonNull Context context, @NonNull Locale locale) {
    Resources     resources     = context.getResources();
    Configuration configuration = new Configuration(resources.getConfiguration());

    // Leaves the resources untouched when the chosen locale is already the first one.
    if (!locale.equals(configuration.getLocales().get(0))) {
      configuration.setLocale(locale);
      resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
  }
}
