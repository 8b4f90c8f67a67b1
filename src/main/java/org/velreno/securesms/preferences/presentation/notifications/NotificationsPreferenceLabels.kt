/*
 * Maps each notification preference row id to the resources used to show it: a test tag, a title
 * string, an optional description and, for choice rows, paired entry and value arrays. Choice rows
 * build their option list from those arrays. A stored LED color value is turned into a color
 * resource. titleRes lists every id with no else branch, while descriptionRes and choiceArrays
 * fall back through else.
 */
package org.velreno.securesms.preferences.presentation.notifications

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import org.msb.vatan.R
import org.velreno.securesms.components.compose.ChoiceArrays
import org.velreno.securesms.components.compose.ChoiceOption
import org.velreno.securesms.components.compose.choiceOptions

/**
 * Built from the enum constant name, so LED_COLOR gives notifications_led_color, and renaming a
 * constant changes the tag that tests look up.
 */
fun NotificationsPreferenceRowId.testTag(): String =
  "notifications_${name.lowercase()}"

/**
 * The when has no else branch, so a new row id won't compile until it has a title; both enable
 * toggles share one title and differ only by description.
 */
@StringRes
fun NotificationsPreferenceRowId.titleRes(): Int =
  when (this) {
    NotificationsPreferenceRowId.MESSAGES_ENABLED,
    NotificationsPreferenceRowId.CALLS_ENABLED -> R.string.preferences__notifications
    NotificationsPreferenceRowId.MESSAGE_SOUND -> R.string.preferences__sound
    NotificationsPreferenceRowId.MESSAGE_VIBRATE -> R.string.preferences__vibrate
    NotificationsPreferenceRowId.LED_COLOR -> R.string.preferences__led_color
    NotificationsPreferenceRowId.LED_BLINK -> R.string.preferences__pref_led_blink_title
    NotificationsPreferenceRowId.PRIVACY -> R.string.preferences_notifications__show
    NotificationsPreferenceRowId.CHANNEL_APPEARANCE -> R.string.preferences_notifications_appearance
    NotificationsPreferenceRowId.CHANNEL_ADVANCED -> R.string.preferences_notifications_advanced
    NotificationsPreferenceRowId.CALL_RINGTONE -> R.string.preferences_notifications__ringtone
  }

/**
 * Only the two enable toggles, the vibrate toggle and the two channel rows have a description;
 * every other id returns null, including ids added later, because else catches them.
 */
@StringRes
fun NotificationsPreferenceRowId.descriptionRes(): Int? =
  when (this) {
    NotificationsPreferenceRowId.MESSAGES_ENABLED -> R.string.preferences__notifications_message_notifications
    NotificationsPreferenceRowId.CALLS_ENABLED -> R.string.preferences__notifications_call_notifications
    NotificationsPreferenceRowId.MESSAGE_VIBRATE -> R.string.preferences__notifications_message_notifications_vibrate
    NotificationsPreferenceRowId.CHANNEL_APPEARANCE -> R.string.preferences__notifications_system_settings
    NotificationsPreferenceRowId.CHANNEL_ADVANCED -> R.string.preferences__notifications_advanced_system_settings
    else -> null
  }

/**
 * Gives entry titles and stored values as two parallel array resources. Only LED_COLOR, LED_BLINK
 * and PRIVACY are accepted, and any other id throws IllegalArgumentException, so call it only for
 * those three.
 */
fun NotificationsPreferenceRowId.choiceArrays(): ChoiceArrays =
  when (this) {
    NotificationsPreferenceRowId.LED_COLOR -> ChoiceArrays(
      entries = R.array.pref_led_color_entries,
      values = R.array.pref_led_color_values
    )
    NotificationsPreferenceRowId.LED_BLINK -> ChoiceArrays(
      entries = R.array.pref_led_blink_pattern_entries,
      values = R.array.pref_led_blink_pattern_values
    )
    NotificationsPreferenceRowId.PRIVACY -> ChoiceArrays(
      entries = R.array.pref_notification_privacy_entries,
      values = R.array.pref_notification_privacy_values
    )
    else -> throw IllegalArgumentException("$this is not a choice row")
  }

/**
 * Composable, so it can only be called during composition, and it throws like choiceArrays for ids
 * outside the three choice rows.
 */
@Composable
fun choiceOptions(rowId: NotificationsPreferenceRowId): List<ChoiceOption> =
  choiceOptions(rowId.choiceArrays())

/**
 * Matches the exact lowercase value, and magenta maps to the pink resource. Any other value, such
 * as Red, returns null, so callers must handle a missing color.
 */
fun ledColorRes(value: String): Int? =
  when (value) {
    "yellow" -> R.color.yellow_500
    "red" -> R.color.red_500
    "blue" -> R.color.blue_500
    "cyan" -> R.color.cyan_500
    "green" -> R.color.green_500
    "white" -> R.color.white
    "magenta" -> R.color.pink_500
    else -> null
  }
