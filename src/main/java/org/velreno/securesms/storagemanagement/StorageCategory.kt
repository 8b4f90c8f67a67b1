/*
 * The media kinds the storage graph splits the app's storage into, each with its colour and label,
 * in the graph's order.
 */
package org.velreno.securesms.storagemanagement

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import org.msb.vatan.R

enum class StorageCategory(@param:ColorRes val colorRes: Int, @param:StringRes val labelRes: Int) {
  PHOTOS(R.color.storage_color_photos, R.string.StorageCategory__photos),
  VIDEOS(R.color.storage_color_videos, R.string.StorageCategory__videos),
  FILES(R.color.storage_color_files, R.string.StorageCategory__files),
  AUDIO(R.color.storage_color_audio, R.string.StorageCategory__audio)
}
