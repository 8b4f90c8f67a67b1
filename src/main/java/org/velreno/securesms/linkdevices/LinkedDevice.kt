/*
 * One device of the account as the server lists it.
 */
package org.velreno.securesms.linkdevices

data class LinkedDevice(
  val id: Long,
  val os: String?,
  val osVersion: String?,
  val created: Long,
  val lastSeen: Long
)
