/*
 * Turns the environment flags into the ordered list of cards and rows, writes a toggle change back
 * into the environment, and picks which update prompt applies. A toggle change goes through
 * withToggle to produce a new environment. Running buildAdvancedPreferenceState on that
 * environment then yields rows carrying the new checked value. Card and row order is fixed here
 * and never depends on the environment.
 */
package org.velreno.securesms.preferences.presentation.advanced

/** The cards of the advanced screen, in display order; cards without rows are left out. */
data class AdvancedPreferenceUiState(val cards: List<AdvancedPreferenceCard>)

/**
 * The whole list, from the gate inputs alone. A card with no rows is dropped rather than
 * rendered empty.
 */
internal fun buildAdvancedPreferenceState(environment: AdvancedPreferenceEnvironment): AdvancedPreferenceUiState {
    // Cards always appear in the order UPDATE, DIAGNOSTICS, CONNECTION, DATA, DEVICE. The
    // visibility flags can only remove rows; they never reorder them.
    val cards = listOf(
        AdvancedPreferenceCard(
            id = AdvancedPreferenceCardId.UPDATE,
            rows = buildList {
                add(AdvancedPreferenceRow.Action(AdvancedPreferenceRowId.VERSION_UPDATE))
                // A visibility flag decides whether the row exists at all, and its paired value
                // only sets checked. For example, betaVisible=false with betaUser=true leaves
                // UPDATE with only VERSION_UPDATE.
                if (environment.betaVisible) {
                    add(AdvancedPreferenceRow.Toggle(AdvancedPreferenceRowId.BETA_USER, environment.betaUser))
                }
            }
        ),
        AdvancedPreferenceCard(
            id = AdvancedPreferenceCardId.DIAGNOSTICS,
            rows = buildList {
                if (environment.sentryVisible) {
                    add(AdvancedPreferenceRow.Toggle(AdvancedPreferenceRowId.SENTRY_LOGS, environment.sentryLogs))
                }
                add(AdvancedPreferenceRow.Toggle(AdvancedPreferenceRowId.MESSAGE_LOG_SHARING, environment.messageLogSharing))
                add(AdvancedPreferenceRow.Action(AdvancedPreferenceRowId.REFRESH_PREKEY))
            }
        ),
        AdvancedPreferenceCard(
            id = AdvancedPreferenceCardId.CONNECTION,
            rows = buildList {
                // Every CONNECTION row is gated, so with internetVisible and locationVisible both
                // false the card is empty and is filtered out below.
                if (environment.internetVisible) {
                    add(AdvancedPreferenceRow.Toggle(AdvancedPreferenceRowId.DISABLE_INTERNET, environment.internetDisabled))
                }
                if (environment.locationVisible) {
                    add(AdvancedPreferenceRow.Toggle(AdvancedPreferenceRowId.LOCATION_TRACK, environment.locationTrack))
                }
            }
        ),
        AdvancedPreferenceCard(
            id = AdvancedPreferenceCardId.DATA,
            rows = buildList {
                // DATA disappears entirely when exportVisible is false.
                if (environment.exportVisible) {
                    add(AdvancedPreferenceRow.Action(AdvancedPreferenceRowId.EXPORT_CHATS))
                }
            }
        ),
        AdvancedPreferenceCard(
            id = AdvancedPreferenceCardId.DEVICE,
            rows = listOf(AdvancedPreferenceRow.Action(AdvancedPreferenceRowId.DEVICE_SETTINGS))
        )
    )

    // UPDATE, DIAGNOSTICS and DEVICE always have an unconditional row, so only CONNECTION and DATA
    // can be dropped. With every flag false, three cards remain: UPDATE, DIAGNOSTICS and DEVICE.
    return AdvancedPreferenceUiState(cards = cards.filter { it.rows.isNotEmpty() })
}

/**
 * Copies the environment with the field behind a toggle row set to [checked]. Throws for a row
 * that is not a toggle.
 */
internal fun AdvancedPreferenceEnvironment.withToggle(
    rowId: AdvancedPreferenceRowId,
    checked: Boolean
): AdvancedPreferenceEnvironment = when (rowId) {
    // Each toggle id writes the same field that buildAdvancedPreferenceState reads for that row's
    // checked value, so a rebuild shows the new value. The visibility flags are left unchanged.
    AdvancedPreferenceRowId.BETA_USER -> copy(betaUser = checked)
    AdvancedPreferenceRowId.SENTRY_LOGS -> copy(sentryLogs = checked)
    AdvancedPreferenceRowId.MESSAGE_LOG_SHARING -> copy(messageLogSharing = checked)
    AdvancedPreferenceRowId.DISABLE_INTERNET -> copy(internetDisabled = checked)
    AdvancedPreferenceRowId.LOCATION_TRACK -> copy(locationTrack = checked)
    else -> throw IllegalArgumentException("$rowId is not a toggle row")
}

/**
 * Null when no update is available. Otherwise the test channel always gets the unstable prompt,
 * and an uncompleted update gets its own prompt.
 */
internal fun versionUpdatePromptOf(
    channel: VersionChannel,
    available: Boolean,
    uncompleted: Boolean
): VersionUpdatePrompt? = when {
    // The checks run in order: availability, then channel, then uncompleted. (TEST, true, true)
    // gives NEW_UNSTABLE_VERSION, a non-TEST channel with (true, true) gives UNCOMPLETED_UPDATE,
    // and any call with available=false gives null.
    !available -> null
    channel == VersionChannel.TEST -> VersionUpdatePrompt.NEW_UNSTABLE_VERSION
    uncompleted -> VersionUpdatePrompt.UNCOMPLETED_UPDATE
    else -> VersionUpdatePrompt.NEW_VERSION
}
