/*
 * The short messages the advanced settings screen shows as toasts.
 */
package org.velreno.securesms.preferences.presentation.advanced

enum class AdvancedPreferenceToast {
  CONNECTION_ERROR,
  PROCESS_COMPLETED,
  UP_TO_DATE
}
