/*
 * Builds the screen's two cards from a ChatsPreferenceEnvironment snapshot and provides the
 * per-row read and write lookups the view model uses when a toggle is tapped. toggleValue and
 * withToggle must agree on which ids are toggles: toggleValue returns null and withToggle throws
 * for the same three navigation ids.
 */
package org.velreno.securesms.preferences.presentation.chats

/** The cards of the chats screen, in display order. */
data class ChatsPreferenceUiState(val cards: List<ChatsPreferenceCard>)

/**
 * The fully-resolved Chats preferences screen content for a given environment.
 */
fun buildChatsPreferenceState(environment: ChatsPreferenceEnvironment): ChatsPreferenceUiState {
    // Row order is fixed: optional auto reply, backups, optional bot, then the two toggles; with
    // both visibility flags false the card holds three rows.
    val chatsCard = ChatsPreferenceCard(
        id = ChatsPreferenceCardId.CHATS,
        rows = buildList {
            // Auto reply and bot rows are only shown when the environment marks them visible.
            if (environment.autoReplyVisible) {
                add(ChatsPreferenceRow.Action(ChatsPreferenceRowId.AUTO_REPLY))
            }
            add(ChatsPreferenceRow.Action(ChatsPreferenceRowId.BACKUPS))
            if (environment.botVisible) {
                add(ChatsPreferenceRow.Action(ChatsPreferenceRowId.BOT))
            }
            add(ChatsPreferenceRow.Toggle(ChatsPreferenceRowId.ENTER_SENDS, environment.enterSends))
            add(ChatsPreferenceRow.Toggle(ChatsPreferenceRowId.SYSTEM_EMOJI, environment.systemEmoji))
        }
    )

    // isDefaultValue compares current and default values, e.g. softwareAec true with
    // softwareAecDefault true gives true, so the title shows the default variant; it is recomputed
    // each time the state is rebuilt.
    val callsCard = ChatsPreferenceCard(
        id = ChatsPreferenceCardId.CALLS,
        rows = listOf(
            ChatsPreferenceRow.Toggle(
                id = ChatsPreferenceRowId.SOFTWARE_AEC,
                checked = environment.softwareAec,
                isDefaultValue = environment.softwareAec == environment.softwareAecDefault
            ),
            ChatsPreferenceRow.Toggle(ChatsPreferenceRowId.NOISE_ISOLATION, environment.noiseIsolation),
        )
    )

    return ChatsPreferenceUiState(cards = listOf(chatsCard, callsCard))
}

/** Current persisted value for a toggle row, or null for navigation actions. */
fun ChatsPreferenceEnvironment.toggleValue(rowId: ChatsPreferenceRowId): Boolean? = when (rowId) {
    ChatsPreferenceRowId.ENTER_SENDS -> enterSends
    ChatsPreferenceRowId.SYSTEM_EMOJI -> systemEmoji
    ChatsPreferenceRowId.SOFTWARE_AEC -> softwareAec
    ChatsPreferenceRowId.NOISE_ISOLATION -> noiseIsolation
    ChatsPreferenceRowId.AUTO_REPLY -> null
    ChatsPreferenceRowId.BACKUPS -> null
    ChatsPreferenceRowId.BOT -> null
}

/** Copy of the environment with a single toggle row set to [enabled]. */
fun ChatsPreferenceEnvironment.withToggle(rowId: ChatsPreferenceRowId, enabled: Boolean): ChatsPreferenceEnvironment = when (rowId) {
    ChatsPreferenceRowId.ENTER_SENDS -> copy(enterSends = enabled)
    ChatsPreferenceRowId.SYSTEM_EMOJI -> copy(systemEmoji = enabled)
    ChatsPreferenceRowId.SOFTWARE_AEC -> copy(softwareAec = enabled)
    ChatsPreferenceRowId.NOISE_ISOLATION -> copy(noiseIsolation = enabled)
    // Callers must check toggleValue first; the view model does and returns early on null, so
    // within this code these throws are reached only by a direct call with a navigation id.
    ChatsPreferenceRowId.AUTO_REPLY -> throw IllegalArgumentException("$rowId is not a toggle row")
    ChatsPreferenceRowId.BACKUPS -> throw IllegalArgumentException("$rowId is not a toggle row")
    ChatsPreferenceRowId.BOT -> throw IllegalArgumentException("$rowId is not a toggle row")
}
