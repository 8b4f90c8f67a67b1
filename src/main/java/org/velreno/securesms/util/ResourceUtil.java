package org.velreno.securesms.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

/**
 * Resources in the language the user chose in the app, also where the context at hand (a service,
 * the application) still has the system's.
 */
public final class ResourceUtil {

  private ResourceUtil() {}

  public static @NonNull Resources getResources(@NonNull Context context) {
    Configuration configuration = new Configuration(context.getResources().getConfiguration());
    configuration.setLocale(DynamicLanguage.getSelectedLocale(context));
    return context.createConfigurationContext(configuration).getResources();
  }
}
