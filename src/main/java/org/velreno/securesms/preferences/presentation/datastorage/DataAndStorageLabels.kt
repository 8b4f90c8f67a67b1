/*
 * Maps media types and download networks to display string resources, and each network to its
 * data-storage row identifier. Every `when` covers all enum constants with no else branch, so
 * adding a constant stops compilation until it gets a mapping here.
 */
package org.velreno.securesms.preferences.presentation.datastorage

import androidx.annotation.StringRes
import org.msb.vatan.R

@StringRes
fun MediaType.labelRes(): Int {
  return when (this) {
    MediaType.IMAGE -> R.string.arrays__images
    MediaType.AUDIO -> R.string.arrays__audio
    MediaType.VIDEO -> R.string.arrays__video
    MediaType.DOCUMENTS -> R.string.arrays__documents
  }
}

@StringRes
fun MediaDownloadNetwork.labelRes(): Int {
  return when (this) {
    MediaDownloadNetwork.MOBILE -> R.string.preferences_chats__when_using_mobile_data
    MediaDownloadNetwork.WIFI -> R.string.preferences_chats__when_using_wifi
    MediaDownloadNetwork.ROAMING -> R.string.preferences_chats__when_roaming
  }
}

/**
 * Gives each network's media row a distinct identifier, for example ROAMING becomes MEDIA_ROAMING.
 */
fun MediaDownloadNetwork.rowId(): DataStorageRowId {
  return when (this) {
    MediaDownloadNetwork.MOBILE -> DataStorageRowId.MEDIA_MOBILE
    MediaDownloadNetwork.WIFI -> DataStorageRowId.MEDIA_WIFI
    MediaDownloadNetwork.ROAMING -> DataStorageRowId.MEDIA_ROAMING
  }
}
