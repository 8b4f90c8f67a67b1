/*
 * The four big tiles of the emergency help screen.
 */
package org.velreno.securesms.emergency

enum class EmergencyTile {
  CALL_112,
  ALARM,
  FLASH,
  STROBE
}
