/*
 * What a ringtone row shows: silent (no sound stored), the ringtone's own title, or nothing when
 * the title can't be read.
 */
package org.velreno.securesms.preferences.presentation.notifications

sealed interface RingtoneTitle {
  data object Silent : RingtoneTitle
  data object Unknown : RingtoneTitle
  data class Named(val title: String) : RingtoneTitle
}
