/*
 * Backs the notification settings screen with one observable state, holding the loaded settings
 * and any open choice dialog, plus a channel of one-shot effects such as opening a ringtone picker
 * or the system notification settings. Each user action changes the state right away so the UI
 * responds at once. The action then writes to TextSecurePreferences and NotificationChannels on a
 * one-thread IO dispatcher and applies the change again. readEnvironment copies system channel
 * values into stored preferences before reading the rest. Call refresh first: until it publishes,
 * the environment is null, so toggles, choices and row clicks do nothing.
 */
package org.velreno.securesms.preferences.presentation.notifications

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.msb.vatan.R
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.notifications.MessageNotifier
import org.velreno.securesms.notifications.NotificationChannels
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.base.FlavorsValue

class NotificationsPreferenceViewModel : ViewModel()
{
    /**
     * Screen state. Its environment stays null until the first publishEnvironment, and dialog is
     * non-null only while a single-choice dialog is open.
     */
    private val _state = MutableStateFlow(NotificationsPreferenceScreenState())
    val state: StateFlow<NotificationsPreferenceScreenState> = _state.asStateFlow()

    /**
     * A buffered channel lets onRowClick use trySend without suspending. receiveAsFlow hands each
     * effect to one collector, once, instead of replaying it.
     */
    private val _effects = Channel<NotificationsPreferenceEffect>(Channel.BUFFERED)
    val effects: Flow<NotificationsPreferenceEffect> = _effects.receiveAsFlow()

    /**
     * Looked up from ApplicationDependencies on each access, so the ViewModel keeps no Context of
     * its own.
     */
    private val context: Context get() = ApplicationDependencies.getApplication()

    // Single-threaded IO dispatcher so preference reads and writes run in order.
    private val serial = Dispatchers.IO.limitedParallelism(1)

    /**
     * Reads every setting off the main thread and replaces the whole environment. Queued on
     * serial, it runs after any writes already launched.
     */
    fun refresh()
    {
        viewModelScope.launch(serial) {
            publishEnvironment()
        }
    }

    fun onToggle(rowId: NotificationsPreferenceRowId, checked: Boolean)
    {
        when (rowId) {
            NotificationsPreferenceRowId.MESSAGES_ENABLED,
            NotificationsPreferenceRowId.MESSAGE_VIBRATE,
            NotificationsPreferenceRowId.CALLS_ENABLED -> {
                // Optimistic update, which does nothing while the environment is null.
                updateEnvironment { it.withToggle(rowId, checked) }
                viewModelScope.launch(serial) {
                    when (rowId) {
                        NotificationsPreferenceRowId.MESSAGES_ENABLED -> {
                            TextSecurePreferences.setNotificationsEnabled(context, checked)
                        }
                        NotificationsPreferenceRowId.MESSAGE_VIBRATE -> {
                            TextSecurePreferences.setNotificationVibrateEnabled(context, checked)
                            NotificationChannels.updateMessageVibrate(context, checked)
                        }
                        NotificationsPreferenceRowId.CALLS_ENABLED -> {
                            TextSecurePreferences.setCallNotificationsEnabled(context, checked)
                        }
                        else -> {}
                    }
                    // Applied again after the write. A refresh may read storage before this write
                    // but publish after the optimistic update, and it would then show the old
                    // value.
                    updateEnvironment { it.withToggle(rowId, checked) }
                }
            }
            else -> {}
        }
    }
    fun onRowClick(rowId: NotificationsPreferenceRowId)
    {
        // Clicks are ignored until the environment has loaded, because choiceValue needs it to
        // seed the dialog.
        val env = _state.value.environment ?: return
        when (rowId) {
            NotificationsPreferenceRowId.MESSAGES_ENABLED,
            NotificationsPreferenceRowId.MESSAGE_VIBRATE,
            NotificationsPreferenceRowId.CALLS_ENABLED -> Unit
            // The picker gets the ringtone type, the system default URI and the stored URI, so it
            // can preselect the current sound. onRingtonePicked later receives the result through
            // target.
            NotificationsPreferenceRowId.MESSAGE_SOUND -> _effects.trySend(
                NotificationsPreferenceEffect.PickRingtone(
                    target = RingtoneTarget.MESSAGE,
                    type = RingtoneManager.TYPE_NOTIFICATION,
                    defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI,
                    existingUri = TextSecurePreferences.getNotificationRingtone(context),
                )
            )
            NotificationsPreferenceRowId.CALL_RINGTONE -> _effects.trySend(
                NotificationsPreferenceEffect.PickRingtone(
                    target = RingtoneTarget.CALL,
                    type = RingtoneManager.TYPE_RINGTONE,
                    defaultUri = Settings.System.DEFAULT_RINGTONE_URI,
                    existingUri = TextSecurePreferences.getCallNotificationRingtone(context),
                )
            )
            // These three rows open a single-choice dialog seeded with the current value.
            // onChoiceSelected or onDismissDialog closes it.
            NotificationsPreferenceRowId.LED_COLOR,
            NotificationsPreferenceRowId.LED_BLINK,
            NotificationsPreferenceRowId.PRIVACY -> _state.update { screen ->
                screen.copy(openDialog = SingleChoiceDialogState(rowId, choiceValue(env, rowId)))
            }
            NotificationsPreferenceRowId.CHANNEL_APPEARANCE -> _effects.trySend(
                NotificationsPreferenceEffect.OpenChannelSettings
            )
            NotificationsPreferenceRowId.CHANNEL_ADVANCED -> _effects.trySend(
                NotificationsPreferenceEffect.OpenAppNotificationSettings
            )
        }
    }
    /**
     * Only LED_COLOR, LED_BLINK and PRIVACY are handled. Other rows are ignored.
     */
    fun onChoiceSelected(rowId: NotificationsPreferenceRowId, value: String)
    {
        when (rowId) {
            NotificationsPreferenceRowId.LED_COLOR,
            NotificationsPreferenceRowId.LED_BLINK,
            NotificationsPreferenceRowId.PRIVACY -> {
                updateEnvironment { it.withChoice(rowId, value) }
                // The dialog closes at once, before the write happens.
                onDismissDialog()
                viewModelScope.launch(serial) {
                    when (rowId) {
                        NotificationsPreferenceRowId.LED_COLOR -> {
                            TextSecurePreferences.setStringPreference(context, "pref_led_color", value)
                            // The LED color is pushed to the messages channel only where channels
                            // are supported. Otherwise only the preference stores it.
                            if (NotificationChannels.supported()) {
                                NotificationChannels.updateMessagesLedColor(context, value)
                            }
                        }
                        NotificationsPreferenceRowId.LED_BLINK -> {
                            TextSecurePreferences.setStringPreference(context, "pref_led_blink", value)
                        }
                        NotificationsPreferenceRowId.PRIVACY -> {
                            TextSecurePreferences.setNotificationPrivacy(context, value)
                            // Reposts the current notification so its content follows the new
                            // privacy setting.
                            MessageNotifier.updateNotification(context)
                        }
                        else -> {}
                    }
                    updateEnvironment { it.withChoice(rowId, value) }
                }
            }
            else -> {}
        }
    }

    fun onDismissDialog()
    {
        _state.update { screen -> screen.copy(openDialog = null) }
    }

    /**
     * Picking the system default removes the stored preference, so later reads fall back to it. A
     * null URI is stored as the string form of Uri.EMPTY. Only the message target updates its
     * notification channel. When the write is done, every setting is read again and published.
     */
    fun onRingtonePicked(target: RingtoneTarget, uri: Uri?)
    {
        viewModelScope.launch(serial) {
            when (target) {
                RingtoneTarget.MESSAGE -> {
                    if (Settings.System.DEFAULT_NOTIFICATION_URI == uri) {
                        // The channel is set to the default URI even when the preference is
                        // removed, so the two stay the same.
                        NotificationChannels.updateMessageRingtone(context, uri)
                        TextSecurePreferences.removeNotificationRingtone(context)
                    } else {
                        val nonNullUri = uri ?: Uri.EMPTY
                        NotificationChannels.updateMessageRingtone(context, nonNullUri)
                        TextSecurePreferences.setNotificationRingtone(context, nonNullUri.toString())
                    }
                }
                RingtoneTarget.CALL -> {
                    if (Settings.System.DEFAULT_RINGTONE_URI == uri) {
                        TextSecurePreferences.removeCallNotificationRingtone(context)
                    } else {
                        TextSecurePreferences.setCallNotificationRingtone(context, (uri ?: Uri.EMPTY).toString())
                    }
                }
            }
            publishEnvironment()
        }
    }

    /**
     * Changes the environment only when it exists. A null environment stays null.
     */
    private fun updateEnvironment(transform: (NotificationsPreferenceEnvironment) -> NotificationsPreferenceEnvironment)
    {
        _state.update { screen -> screen.copy(environment = screen.environment?.let(transform)) }
    }

    /**
     * Makes blocking preference and channel reads. Every caller in this class runs it on serial,
     * so the reads stay in order with the writes.
     */
    fun publishEnvironment()
    {
        val environment = readEnvironment()
        _state.update { screen -> screen.copy(environment = environment) }
    }

    /**
     * Where channels are supported, the message channel's ringtone and vibration win over the
     * stored preferences. They are copied across when they differ, so the preferences agree with
     * changes made in the system settings.
     */
    fun readEnvironment(): NotificationsPreferenceEnvironment
    {
        val supportsChannels = NotificationChannels.supported()
        if (supportsChannels) {
            val channelRingtone = NotificationChannels.getMessageRingtone(context)
            if (channelRingtone != TextSecurePreferences.getNotificationRingtone(context)) {
                TextSecurePreferences.setNotificationRingtone(context, channelRingtone.toString())
            }

            val channelVibrate = NotificationChannels.getMessageVibrate(context)
            if (channelVibrate != TextSecurePreferences.isNotificationVibrateEnabled(context)) {
                TextSecurePreferences.setNotificationVibrateEnabled(context, channelVibrate)
            }
        }
        // Read after the sync, so it reflects the channel's ringtone when channels are supported.
        val ringtone = TextSecurePreferences.getNotificationRingtone(context)
        return NotificationsPreferenceEnvironment(
            messagesEnabled = TextSecurePreferences.isNotificationsEnabled(context),
            messageSound = titleOf(ringtone),
            messageVibrate = TextSecurePreferences.isNotificationVibrateEnabled(context),
            ledColor = TextSecurePreferences.getNotificationLedColor(context),
            ledBlink = TextSecurePreferences.getNotificationLedPattern(context),
            privacy = TextSecurePreferences.getStringPreference(
                context,
                "pref_notification_privacy",
                context.getString(R.string.default_message_bubble_style)
            ),
            callsEnabled = TextSecurePreferences.isCallNotificationsEnabled(context),
            callRingtone = titleOf(TextSecurePreferences.getCallNotificationRingtone(context)),
            channelsSupported = supportsChannels,
            builtinSound = false,
            privacyVisible = !FlavorsValue.equals("zaptiye") && !FlavorsValue.equals("zaptiyeTest")
        )
    }

    /**
     * Passes the URI's string form to ringtoneTitleOf, with a lambda that asks RingtoneManager for
     * the title. getRingtone may return null, and then the lambda returns null.
     */
    fun titleOf(uri: Uri): RingtoneTitle =
        ringtoneTitleOf(uri.toString()) { RingtoneManager.getRingtone(context, uri)?.getTitle(context) }
}
