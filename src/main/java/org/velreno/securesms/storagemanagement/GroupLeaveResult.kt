/*
 * Sealed outcome of leaving a group, so callers' when-matches stay exhaustive.
 */
package org.velreno.securesms.storagemanagement

/** Outcome of leaving a group. */
sealed interface GroupLeaveResult {
  data object AwaitingSendJob : GroupLeaveResult

  data object Completed : GroupLeaveResult

  data object Failed : GroupLeaveResult
}
