/*
 * What a network's row says it downloads: nothing, every media type, or the listed types.
 */
package org.velreno.securesms.preferences.presentation.datastorage

sealed interface MediaSummary {
  data object None : MediaSummary
  data object All : MediaSummary
  data class Types(val types: List<MediaType>) : MediaSummary
}
