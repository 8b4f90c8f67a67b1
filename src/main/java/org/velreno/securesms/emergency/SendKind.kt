/*
 * Which alert was sent: "I am safe" or an emergency report.
 */
package org.velreno.securesms.emergency

enum class SendKind {
  SAFE,
  REPORT
}
