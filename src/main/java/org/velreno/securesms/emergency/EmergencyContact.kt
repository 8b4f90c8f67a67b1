/*
 * One emergency contact: the address alerts go to, the name shown, and the directory description
 * of the person when known.
 */
package org.velreno.securesms.emergency

data class EmergencyContact(
  val address: String,
  val name: String,
  val department: String = ""
)
