/*
 * Channel name, id, mute flag and member list, which may be null.
 */
package org.velreno.securesms.ptt.presentation.settings

data class PTTSettingsUiModel(
    val channelName: String,
    val channelId: String,
    val channelUsers: List<PTTSettingsUserModel>?, // Nullable
    val isMuted: Boolean
)
