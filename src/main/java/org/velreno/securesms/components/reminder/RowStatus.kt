/*
 * The state icon at the end of a device setting row: set as the app needs it, not set, or only
 * informational.
 */
package org.velreno.securesms.components.reminder

enum class RowStatus {
  OK,
  ERROR,
  INFO
}
