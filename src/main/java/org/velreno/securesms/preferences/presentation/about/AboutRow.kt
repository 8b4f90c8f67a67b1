/*
 * A row is either an Info with an id, a value and layout flags, or an Action with only an id.
 */
package org.velreno.securesms.preferences.presentation.about

sealed interface AboutRow {
    data class Info(
        val id: AboutRowId,
        val value: String,
        val hiddenTapTarget: Boolean = false,
        val valueBelowTitle: Boolean = false,
    ) : AboutRow

    data class Action(
        val id: AboutRowId,
    ) : AboutRow
}
