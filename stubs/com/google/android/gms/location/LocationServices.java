/*
 * Stand-in for Google Play services' LocationServices (play-services-location): hands out the
 * fused location client, which here reads Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

import androidx.annotation.NonNull;

public final class LocationServices {

  private LocationServices() {}

  public static @NonNull FusedLocationProviderClient getFusedLocationProviderClient(@NonNull Context context) {
    return new FusedLocationProviderClient(context.getApplicationContext());
  }
}
