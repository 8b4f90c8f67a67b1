/*
 * Carries string resource ids for a download-failed dialog, with stock defaults and an optional
 * thread id.
 */
package org.velreno.securesms.events

import org.msb.vatan.R

data class DownloadFailedEvent(
    val titleRes: Int = R.string.download_failed_dialog_title,
    val messageRes: Int = R.string.download_failed_dialog_message,
    val positiveButtonRes: Int = R.string.download_failed_dialog_positive,
    val threadId: Long? = null
)
