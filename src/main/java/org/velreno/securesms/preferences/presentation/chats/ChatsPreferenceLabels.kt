/*
 * Maps chats preference card and row ids to the strings, drawables and test tags the screen
 * renders, e.g. the CALLS card tags as "chats_card_calls" and the ENTER_SENDS row as
 * "chats_enter_sends", so renaming an enum constant changes its tag. Every resource mapping is an
 * exhaustive when with no else branch, so adding a row or card id fails compilation until each
 * mapping gives it a value. Only the row title depends on row state rather than the id alone,
 * which is why it extends ChatsPreferenceRow instead of ChatsPreferenceRowId.
 */
package org.velreno.securesms.preferences.presentation.chats

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import org.msb.vatan.R

/**
 * Stable test tag for a [ChatsPreferenceRowId].
 */
fun ChatsPreferenceRowId.testTag(): String = "chats_${name.lowercase()}"

/** Stable [testTag] for a [ChatsPreferenceCardId]. */
fun ChatsPreferenceCardId.testTag(): String = "chats_card_${name.lowercase()}"

/** Section heading string resource for a [ChatsPreferenceCardId]. */
@StringRes
fun ChatsPreferenceCardId.titleRes(): Int = when (this) {
    ChatsPreferenceCardId.CHATS -> R.string.preferences__chats
    ChatsPreferenceCardId.CALLS -> R.string.preferences_chats__call_settings
}

/** Section heading icon drawable resource for a [ChatsPreferenceCardId]. */
@DrawableRes
fun ChatsPreferenceCardId.iconRes(): Int = when (this) {
    ChatsPreferenceCardId.CHATS -> R.drawable.ic_chat_outline_24
    ChatsPreferenceCardId.CALLS -> R.drawable.ic_call
}

/** Row title string resource for a [ChatsPreferenceRow]. */
@StringRes
fun ChatsPreferenceRow.titleRes(): Int = when (id) {
    ChatsPreferenceRowId.AUTO_REPLY -> R.string.AutoReply__title
    ChatsPreferenceRowId.BACKUPS -> R.string.preferences__backups
    ChatsPreferenceRowId.BOT -> R.string.preferences__bot
    ChatsPreferenceRowId.ENTER_SENDS -> R.string.preferences__pref_enter_sends_title
    ChatsPreferenceRowId.SYSTEM_EMOJI -> R.string.preferences_advanced__use_system_emoji
    ChatsPreferenceRowId.SOFTWARE_AEC -> {
        // The safe cast means an Action row carrying this id, or a Toggle whose value differs from
        // the default, gets the plain title; only a Toggle whose checked value equals the call
        // provider's default shows the default-marked variant.
        if ((this as? ChatsPreferenceRow.Toggle)?.isDefaultValue == true) {
            R.string.preferences_advanced__use_software_aec_default
        } else {
            R.string.preferences_advanced__use_software_aec
        }
    }
    ChatsPreferenceRowId.NOISE_ISOLATION -> R.string.preferences_advanced__advanced_noise_isolation
}

/** Row description string resource, or null when the row has no description. */
@StringRes
fun ChatsPreferenceRowId.descriptionRes(): Int? = when (this) {
    // Null means the row renders without a description line; the three navigation rows have none,
    // and every toggle row has one.
    ChatsPreferenceRowId.AUTO_REPLY -> null
    ChatsPreferenceRowId.BACKUPS -> null
    ChatsPreferenceRowId.BOT -> null
    ChatsPreferenceRowId.ENTER_SENDS -> R.string.preferences__pressing_the_enter_key_will_send_text_messages
    ChatsPreferenceRowId.SYSTEM_EMOJI -> R.string.preferences_advanced__disable_signal_built_in_emoji_support
    ChatsPreferenceRowId.SOFTWARE_AEC -> R.string.preferences_advanced__use_software_aec_summary
    ChatsPreferenceRowId.NOISE_ISOLATION -> R.string.preferences_advanced__advanced_noise_isolation_summary
}

/**
 * Drawable resource for rows that render an icon at the start. Null for
 * switch-style Toggle rows or Action rows that have no leading icon.
 */
@DrawableRes
fun ChatsPreferenceRowId.iconRes(): Int? = when (this) {
    ChatsPreferenceRowId.AUTO_REPLY -> R.drawable.auto_reply
    ChatsPreferenceRowId.BACKUPS -> R.drawable.ic_archive_24dp
    ChatsPreferenceRowId.BOT -> R.drawable.ic_bot_black_24dp
    // The toggle rows return null, mirroring descriptionRes: navigation rows get an icon and no
    // description, toggles a description and no icon.
    ChatsPreferenceRowId.ENTER_SENDS -> null
    ChatsPreferenceRowId.SYSTEM_EMOJI -> null
    ChatsPreferenceRowId.SOFTWARE_AEC -> null
    ChatsPreferenceRowId.NOISE_ISOLATION -> null
}
