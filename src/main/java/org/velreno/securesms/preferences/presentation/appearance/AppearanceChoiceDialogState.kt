/*
 * Immutable pair of an AppearanceChoice and its selected string, so copy() yields a new state
 * rather than mutating.
 */
package org.velreno.securesms.preferences.presentation.appearance

data class AppearanceChoiceDialogState(
    val choice: AppearanceChoice,
    val selected: String
)
