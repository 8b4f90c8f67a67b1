/*
 * Immutable pair of an AppearanceChoice and its string value; data-class equality compares both
 * fields.
 */
package org.velreno.securesms.preferences.presentation.appearance

data class AppearanceChoiceRow(
    val choice: AppearanceChoice,
    val value: String
)
