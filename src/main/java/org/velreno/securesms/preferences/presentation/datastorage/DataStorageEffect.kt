/*
 * A one-time effect that asks the screen to open storage management.
 */
package org.velreno.securesms.preferences.presentation.datastorage

/** One-time effects emitted by [DataAndStorageViewModel]. */
sealed interface DataStorageEffect {
  data object OpenStorageManagement : DataStorageEffect
}
