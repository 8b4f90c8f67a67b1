/*
 * Which sound a ringtone pick is for: message notifications or incoming calls.
 */
package org.velreno.securesms.preferences.presentation.notifications

enum class RingtoneTarget {
  MESSAGE,
  CALL
}
