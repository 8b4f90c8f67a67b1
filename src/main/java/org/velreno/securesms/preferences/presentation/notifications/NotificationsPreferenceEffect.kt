/*
 * Declares the effect values a notifications preference screen emits for one-time UI actions. Two
 * of them carry no data, while PickRingtone bundles a target, a type and two URIs.
 */
package org.velreno.securesms.preferences.presentation.notifications

import android.net.Uri

/**
 * One-shot side effects for the notifications preferences:
 * opening system settings pages and launching the ringtone picker.
 */
sealed interface NotificationsPreferenceEffect {
  data object OpenAppNotificationSettings : NotificationsPreferenceEffect

  data object OpenChannelSettings : NotificationsPreferenceEffect

  data class PickRingtone(
    val target: RingtoneTarget,
    val type: Int,
    val defaultUri: Uri,
    val existingUri: Uri,
  ) : NotificationsPreferenceEffect
}
