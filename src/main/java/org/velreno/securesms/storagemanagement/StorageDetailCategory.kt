/*
 * The kinds of message the storage details of one conversation count: text, contacts and
 * locations by count alone, images, videos, audio and documents with their size too.
 */
package org.velreno.securesms.storagemanagement

import androidx.annotation.StringRes
import org.msb.vatan.R

enum class StorageDetailCategory(@param:StringRes val labelRes: Int, val showsSize: Boolean) {
  TEXT(R.string.storage_management_details_activity__text, false),
  CONTACT(R.string.storage_management_details_activity__contact, false),
  LOCATION(R.string.storage_management_details_activity__location, false),
  IMAGE(R.string.storage_management_details_activity__image, true),
  VIDEO(R.string.storage_management_details_activity__video, true),
  AUDIO(R.string.storage_management_details_activity__audio, true),
  DOCUMENT(R.string.storage_management_details_activity__document, true)
}
