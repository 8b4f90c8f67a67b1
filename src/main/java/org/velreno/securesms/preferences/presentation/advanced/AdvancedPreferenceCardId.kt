/*
 * The cards of the advanced settings screen, in the order they are shown.
 */
package org.velreno.securesms.preferences.presentation.advanced

enum class AdvancedPreferenceCardId {
  UPDATE,
  DIAGNOSTICS,
  CONNECTION,
  DATA,
  DEVICE
}
