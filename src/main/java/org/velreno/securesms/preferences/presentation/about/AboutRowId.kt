/*
 * Identifies each row of the About screen; titles, descriptions and test tags are looked up by id.
 */
package org.velreno.securesms.preferences.presentation.about

enum class AboutRowId {
  PACKAGE_NAME,
  SERVER_IP,
  VERSION_CHANGES,
  LICENSE_ID,
  LICENSE_EXPIRATION,
  DEVICE_BRAND,
  DEVICE_MODEL,
  ANDROID_VERSION,
  PRIVACY_POLICY,
  CONSENT_TEXT
}
