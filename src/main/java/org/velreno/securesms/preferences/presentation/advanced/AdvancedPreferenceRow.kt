/*
 * Models a card row. Action holds only its id, while Toggle also holds the checked flag that
 * toggleDescription reads to pick its copy.
 */
package org.velreno.securesms.preferences.presentation.advanced

/**
 * One row under a card. A row is either a tappable action or a labelled switch.
 */
sealed interface AdvancedPreferenceRow {

    val id: AdvancedPreferenceRowId

    data class Action(override val id: AdvancedPreferenceRowId) : AdvancedPreferenceRow

    data class Toggle(
        override val id: AdvancedPreferenceRowId,
        val checked: Boolean
    ) : AdvancedPreferenceRow
}
