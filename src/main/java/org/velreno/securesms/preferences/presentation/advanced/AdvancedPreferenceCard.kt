/*
 * Pairs a card identifier with the ordered rows it shows.
 */
package org.velreno.securesms.preferences.presentation.advanced

data class AdvancedPreferenceCard(
    val id: AdvancedPreferenceCardId,
    val rows: List<AdvancedPreferenceRow>,
)
