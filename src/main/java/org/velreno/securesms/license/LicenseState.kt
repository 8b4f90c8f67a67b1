package org.velreno.securesms.license

/**
 * What the local licence state allows: NORMAL use, use with a WARNING that the licence ends soon,
 * or LOCKED.
 */
enum class LicenseState {
  NORMAL,
  WARNING,
  LOCKED
}
