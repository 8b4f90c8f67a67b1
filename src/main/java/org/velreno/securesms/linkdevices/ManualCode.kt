package org.velreno.securesms.linkdevices

/**
 * Data object which holds the data for linking a device manually.
 * code - a 6-digit code which is uploaded for the account
 * password - a 6-digit encryption password
 */
data class ManualCode(
  val code: String,
  val password: String
)
