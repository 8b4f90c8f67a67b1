/*
 * The manual link code the account offers new devices, sent to the server with the code it
 * replaces (null new code: the old one is withdrawn).
 */
package org.velreno.securesms.qr

data class LinkDevicesManualCode(
  val newCode: String?,
  val oldCode: String?
)
