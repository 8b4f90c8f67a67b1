package org.velreno.securesms.emergency

/**
 * Everything the emergency help UI needs, as one value.
 */
data class EmergencyHelpUiState(
  val contacts: List<EmergencyContact> = emptyList(),
  /** True while a contact save is in flight. */
  val savingContacts: Boolean = false,
  val torch: TorchState = TorchState(),
  val sending: Boolean = false,
  val dialog: EmergencyDialog? = null
)
