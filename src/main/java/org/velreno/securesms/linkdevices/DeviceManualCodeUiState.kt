package org.velreno.securesms.linkdevices

/** Estado de pantalla — sin lógica de negocio. */
data class DeviceManualCodeUiState(
  val manualCode: ManualCode? = null,
  val creating: Boolean = false
)
