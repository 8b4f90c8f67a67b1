package org.velreno.securesms.emergency

/**
 * Result of editing the contact list: the resulting [contacts] and the
 * addresses that were [added] and [removed].
 */
data class ContactEdit(
  val contacts: List<EmergencyContact>,
  val added: List<String>,
  val removed: List<String>
)
