/*
 * Durations in seconds as the largest whole unit that fits them, e.g. "3 hours".
 */
package org.velreno.securesms.util;

import android.content.Context;

import androidx.annotation.NonNull;

import org.msb.vatan.R;

import java.util.concurrent.TimeUnit;

public class ExpirationUtil {

  /**
   * Chooses the largest unit whose count is at least one; integer division drops the rest. For
   * example, 5400 seconds falls in the hour range and gives 5400 / 3600 = 1 hour. The count also
   * picks the plural form.
   */
  public static @NonNull String getExpirationDisplayValue(@NonNull Context context, int expirationTime) {
    // Any value below 60 is shown as raw seconds, zero or negative included.
    if (expirationTime < TimeUnit.MINUTES.toSeconds(1)) {
      return context.getResources().getQuantityString(R.plurals.expiration_seconds, expirationTime, expirationTime);
    } else if (expirationTime < TimeUnit.HOURS.toSeconds(1)) {
      int minutes = expirationTime / (int) TimeUnit.MINUTES.toSeconds(1);
      return context.getResources().getQuantityString(R.plurals.expiration_minutes, minutes, minutes);
    } else if (expirationTime < TimeUnit.DAYS.toSeconds(1)) {
      int hours = expirationTime / (int) TimeUnit.HOURS.toSeconds(1);
      return context.getResources().getQuantityString(R.plurals.expiration_hours, hours, hours);
    } else if (expirationTime < TimeUnit.DAYS.toSeconds(7)) {
      int days = expirationTime / (int) TimeUnit.DAYS.toSeconds(1);
      return context.getResources().getQuantityString(R.plurals.expiration_days, days, days);
    } else {
      // Weeks are the largest unit, so a year of 31536000 seconds shows as 31536000 / 604800 = 52
      // weeks.
      int weeks = expirationTime / (int) TimeUnit.DAYS.toSeconds(7);
      return context.getResources().getQuantityString(R.plurals.expiration_weeks, weeks, weeks);
    }
  }
}
