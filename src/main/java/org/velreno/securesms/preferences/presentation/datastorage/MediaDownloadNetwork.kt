/*
 * The networks that each have their own media download settings.
 */
package org.velreno.securesms.preferences.presentation.datastorage

enum class MediaDownloadNetwork {
  MOBILE,
  WIFI,
  ROAMING
}
