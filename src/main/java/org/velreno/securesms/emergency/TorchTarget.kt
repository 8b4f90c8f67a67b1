/*
 * The torch controls: steady flashlight, strobe and the alarm sound.
 */
package org.velreno.securesms.emergency

enum class TorchTarget {
  FLASH,
  STROBE,
  ALARM
}
