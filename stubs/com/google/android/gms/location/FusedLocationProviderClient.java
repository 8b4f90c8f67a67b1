/*
 * Stand-in for Google Play services' FusedLocationProviderClient (play-services-location), with
 * no Play services behind it: the device's locations come from Android's LocationManager. The
 * last location is the newest last-known fix of the enabled providers; a current location is the
 * last-known fix of the provider the priority asks for (GPS for high accuracy, else network).
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

public final class FusedLocationProviderClient {

  private final LocationManager locationManager;

  FusedLocationProviderClient(@NonNull Context context) {
    this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  @SuppressLint("MissingPermission")
  public @NonNull Task<Location> getLastLocation() {
    try {
      Location newest = null;
      for (String provider : locationManager.getProviders(true)) {
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
      }
      return Task.forResult(newest);
    } catch (SecurityException e) {
      return Task.forException(e);
    }
  }

  @SuppressLint("MissingPermission")
  public @NonNull Task<Location> getCurrentLocation(int priority, @Nullable CancellationToken token) {
    if (token != null && token.isCancellationRequested()) return Task.forResult(null);
    String provider = priority == Priority.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    try {
      return Task.forResult(locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null);
    } catch (SecurityException e) {
      return Task.forException(e);
    }
  }
}
