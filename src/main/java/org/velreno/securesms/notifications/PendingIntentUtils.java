/*
 * Intents for notifications that bring a screen of the app back to the top of its task, over the
 * screens opened above it.
 */
package org.velreno.securesms.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public final class PendingIntentUtils {

  private PendingIntentUtils() {}

  public static @NonNull Intent clearTop(@NonNull Context context, @NonNull Class<? extends Activity> activity) {
    return new Intent(context, activity).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
  }
}
