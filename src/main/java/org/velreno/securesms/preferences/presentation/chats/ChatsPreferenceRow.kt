package org.velreno.securesms.preferences.presentation.chats

/**
 * A row in the Chats preferences screen. Either a navigation [Action] (the
 * tappable Automatic replies / Backups / Bot rows) or a persisted
 * [Toggle].
 */
sealed interface ChatsPreferenceRow {

    /** Stable id of this row. */
    val id: ChatsPreferenceRowId

    // ---- Navigation actions (no value; the tap routes to a sub-screen) -----

    /** A row that navigates to a sub-screen. */
    data class Action(override val id: ChatsPreferenceRowId) : ChatsPreferenceRow

    // ---- Persisted toggle rows (Boolean state + hint) -----------------------

    /** A row that toggles a persisted boolean preference. */
    data class Toggle(
        override val id: ChatsPreferenceRowId,
        val checked: Boolean,
        /** Software AEC only: true when the current value equals the default. */
        val isDefaultValue: Boolean = false
    ) : ChatsPreferenceRow
}
