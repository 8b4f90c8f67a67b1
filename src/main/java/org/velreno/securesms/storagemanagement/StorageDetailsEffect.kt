/*
 * UI effects for storage details: navigate back, open the media overview for an address, or toast
 * a string resource.
 */
package org.velreno.securesms.storagemanagement

import androidx.annotation.StringRes
import org.velreno.securesms.database.Address

sealed interface StorageDetailsEffect {
    data object NavigateBack : StorageDetailsEffect
    data class OpenMediaOverview(val address: Address) : StorageDetailsEffect
    data class ShowToast(@param:StringRes val messageRes: Int) : StorageDetailsEffect
}
