package org.velreno.securesms.emergency

/**
 * On/off state of the three torch controls.
 */
data class TorchState(
  val flashOn: Boolean = false,
  val strobeOn: Boolean = false,
  val alarmOn: Boolean = false
)
