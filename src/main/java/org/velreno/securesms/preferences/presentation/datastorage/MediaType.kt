/*
 * The kinds of media that can download by themselves, each with the token stored for it in the
 * media download preference. The order is the order of the size limits stored beside it.
 */
package org.velreno.securesms.preferences.presentation.datastorage

enum class MediaType(val token: String) {
  IMAGE("image"),
  AUDIO("audio"),
  VIDEO("video"),
  DOCUMENTS("documents")
}
