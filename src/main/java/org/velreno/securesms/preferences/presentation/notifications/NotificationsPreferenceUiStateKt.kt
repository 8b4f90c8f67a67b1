/*
 * Builds the notifications screen's message and call rows from an environment snapshot, and
 * reads or replaces the value behind a toggle or choice row. The message rows other than the
 * enable switch are disabled while message notifications are off; the ringtone is disabled while
 * call notifications are off. Where the system keeps notification channels, the LED blink pattern
 * is not offered and the channel's own settings pages are linked instead.
 */
@file:JvmName("NotificationsPreferenceUiStateKt")

package org.velreno.securesms.preferences.presentation.notifications

fun buildNotificationsPreferenceState(environment: NotificationsPreferenceEnvironment): NotificationsPreferenceUiState {
  val messages = environment.messagesEnabled
  return NotificationsPreferenceUiState(
    messageRows = buildList {
      add(NotificationsPreferenceRow.Toggle(NotificationsPreferenceRowId.MESSAGES_ENABLED, messages, enabled = true))
      add(NotificationsPreferenceRow.Ringtone(NotificationsPreferenceRowId.MESSAGE_SOUND, environment.messageSound, messages && !environment.builtinSound))
      add(NotificationsPreferenceRow.Toggle(NotificationsPreferenceRowId.MESSAGE_VIBRATE, environment.messageVibrate, messages))
      add(NotificationsPreferenceRow.Choice(NotificationsPreferenceRowId.LED_COLOR, environment.ledColor, messages))
      if (!environment.channelsSupported) {
        add(NotificationsPreferenceRow.Choice(NotificationsPreferenceRowId.LED_BLINK, environment.ledBlink, messages))
      }
      if (environment.privacyVisible) {
        add(NotificationsPreferenceRow.Choice(NotificationsPreferenceRowId.PRIVACY, environment.privacy, messages))
      }
      if (environment.channelsSupported) {
        add(NotificationsPreferenceRow.Shortcut(NotificationsPreferenceRowId.CHANNEL_APPEARANCE, messages))
        add(NotificationsPreferenceRow.Shortcut(NotificationsPreferenceRowId.CHANNEL_ADVANCED, enabled = true))
      }
    },
    callRows = listOf(
      NotificationsPreferenceRow.Toggle(NotificationsPreferenceRowId.CALLS_ENABLED, environment.callsEnabled, enabled = true),
      NotificationsPreferenceRow.Ringtone(NotificationsPreferenceRowId.CALL_RINGTONE, environment.callRingtone, environment.callsEnabled)
    )
  )
}

/** Copy of the environment with one switch set; rows that are no switch leave it as it is. */
fun NotificationsPreferenceEnvironment.withToggle(rowId: NotificationsPreferenceRowId, checked: Boolean): NotificationsPreferenceEnvironment =
  when (rowId) {
    NotificationsPreferenceRowId.MESSAGES_ENABLED -> copy(messagesEnabled = checked)
    NotificationsPreferenceRowId.MESSAGE_VIBRATE -> copy(messageVibrate = checked)
    NotificationsPreferenceRowId.CALLS_ENABLED -> copy(callsEnabled = checked)
    else -> this
  }

/** Copy of the environment with one choice set; rows that are no choice leave it as it is. */
fun NotificationsPreferenceEnvironment.withChoice(rowId: NotificationsPreferenceRowId, value: String): NotificationsPreferenceEnvironment =
  when (rowId) {
    NotificationsPreferenceRowId.LED_COLOR -> copy(ledColor = value)
    NotificationsPreferenceRowId.LED_BLINK -> copy(ledBlink = value)
    NotificationsPreferenceRowId.PRIVACY -> copy(privacy = value)
    else -> this
  }

/** The stored value a choice dialog opens with. */
fun choiceValue(environment: NotificationsPreferenceEnvironment, rowId: NotificationsPreferenceRowId): String =
  when (rowId) {
    NotificationsPreferenceRowId.LED_COLOR -> environment.ledColor
    NotificationsPreferenceRowId.LED_BLINK -> environment.ledBlink
    NotificationsPreferenceRowId.PRIVACY -> environment.privacy
    else -> throw IllegalArgumentException("$rowId is not a choice row")
  }

/**
 * An empty uri string is the silent choice; otherwise the title comes from [lookup], and a
 * ringtone whose title can't be read shows none.
 */
fun ringtoneTitleOf(uri: String, lookup: () -> String?): RingtoneTitle =
  if (uri.isEmpty()) RingtoneTitle.Silent else lookup()?.let { RingtoneTitle.Named(it) } ?: RingtoneTitle.Unknown
