/*
 * Dialogs the screen can open, each tied to one download network.
 */
package org.velreno.securesms.preferences.presentation.datastorage

/**
 * Dialogs the Data and Storage screen can show.
 */
sealed interface DataStorageDialog {
  data class MediaDownload(val network: MediaDownloadNetwork) : DataStorageDialog
}
