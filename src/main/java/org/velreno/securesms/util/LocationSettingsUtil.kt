/*
 * Whether the device's location services are on, and whether the app may read the location.
 */
package org.velreno.securesms.util

import android.Manifest
import android.content.Context
import androidx.core.location.LocationManagerCompat

object LocationSettingsUtil {

  @JvmStatic
  val locationPermissionsArray = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

  @JvmStatic
  fun isLocationEnabled(context: Context): Boolean = LocationManagerCompat.isLocationEnabled(ServiceUtil.getLocationManager(context))

  @JvmStatic
  fun hasLocationPermissions(context: Context): Boolean = org.velreno.securesms.permissions.Permissions.hasAll(context, *locationPermissionsArray)
}
