/*
 * Holds a screen lock timeout as hours, minutes and seconds.
 */
package org.velreno.securesms.preferences.presentation.privacy

data class ScreenLockTimeoutParts(val hours: Long, val minutes: Long, val seconds: Long)
