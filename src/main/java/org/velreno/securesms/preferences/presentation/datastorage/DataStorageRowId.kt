/*
 * Identifies each row of the data and storage screen: storage management and one media download
 * row per network.
 */
package org.velreno.securesms.preferences.presentation.datastorage

enum class DataStorageRowId {
  MANAGE_STORAGE,
  MEDIA_MOBILE,
  MEDIA_WIFI,
  MEDIA_ROAMING
}
