package org.velreno.securesms.linkdevices

/** Un dispositivo ya vinculado. Sin lógica de negocio. */
data class DeviceRow(
  val id: Long,
  val name: String?,
  val created: Long,
  val lastSeen: Long?
)
