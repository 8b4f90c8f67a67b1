/*
 * Closed set of dialog states for the emergency help screen. SendFailed reports how many of the
 * total sends went through, and ConfirmRemove carries what the prompt shows.
 */
package org.velreno.securesms.emergency

/** Dialogs the emergency help screen can show. */
sealed interface EmergencyDialog {
  data class SendSucceeded(val kind: SendKind) : EmergencyDialog
  data class SendFailed(val sent: Int, val total: Int) : EmergencyDialog
  data class RateLimited(val minutes: Int) : EmergencyDialog
  data object NoContacts : EmergencyDialog
  data object LocationOff : EmergencyDialog

  /** Confirm before removing a contact. */
  data class ConfirmRemove(val address: String, val name: String) : EmergencyDialog
}
