/*
 * Models the three shapes a privacy row can take: switches with a checked state, the screen lock
 * timeout entry with optional seconds, and action rows that are always enabled. Each shape exposes
 * an id and an enabled flag, so labels and tags are looked up the same way.
 */
package org.velreno.securesms.preferences.presentation.privacy

sealed interface PrivacyPreferenceRow {
    val id: PrivacyPreferenceRowId
    val enabled: Boolean

    data class Toggle(
        override val id: PrivacyPreferenceRowId,
        val checked: Boolean,
        override val enabled: Boolean = true,
    ) : PrivacyPreferenceRow

    data class ScreenLockTimeout(
        override val enabled: Boolean,
        val timeoutSeconds: Long?,
    ) : PrivacyPreferenceRow {
        override val id: PrivacyPreferenceRowId
            get() = PrivacyPreferenceRowId.SCREEN_LOCK_TIMEOUT
    }

    data class Action(
        override val id: PrivacyPreferenceRowId,
    ) : PrivacyPreferenceRow {
        override val enabled: Boolean
            get() = true
    }
}
