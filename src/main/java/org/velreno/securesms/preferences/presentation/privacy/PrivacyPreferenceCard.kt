/*
 * Pairs a card identifier with the ordered rows it shows.
 */
package org.velreno.securesms.preferences.presentation.privacy

data class PrivacyPreferenceCard(
  val id: PrivacyPreferenceCardId,
  val rows: List<PrivacyPreferenceRow>
)
