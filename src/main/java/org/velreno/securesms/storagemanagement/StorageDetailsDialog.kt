/*
 * Sealed set of dialogs over the detail sheet; plain objects carry no data, while leave-group and
 * progress carry their flags.
 */
package org.velreno.securesms.storagemanagement

/**
 * Dialog shown over the detail sheet.
 */
sealed interface StorageDetailsDialog {
  data object ClearConfirm : StorageDetailsDialog

  data object Favorite : StorageDetailsDialog

  data class LeaveGroup(val isChannel: Boolean, val deleteFavoriteToo: Boolean) : StorageDetailsDialog

  /** Delete progress in percent. */
  data class Progress(val percent: Int, val canDismiss: Boolean = false) : StorageDetailsDialog
}
