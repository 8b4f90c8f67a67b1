/*
 * Copies the per-category message counts and byte sizes stored on the details fragment into its
 * text views, and formats sizes with Util.getPrettyFileSize. It only reads those fields and does
 * not compute them. Call it on the main thread after the values are filled in.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.util.Util

fun updateStorageDetailViews(fragment: StorageManagementDetailsFragment) {
    // Text, location and contact rows show only a count, while the other categories also show a
    // size.
    fragment.textMessagesCount.text = fragment.textCount.toString()
    fragment.locationMessagesCount.text = fragment.locationCount.toString()
    fragment.imageMessagesCount.text = fragment.imageCount.toString()
    fragment.imageMessagesSize.text = Util.getPrettyFileSize(fragment.imageSize)
    fragment.audioMessagesCount.text = fragment.audioCount.toString()
    fragment.audioMessagesSize.text = Util.getPrettyFileSize(fragment.audioSize)
    fragment.videoMessagesCount.text = fragment.videoCount.toString()
    fragment.videoMessagesSize.text = Util.getPrettyFileSize(fragment.videoSize)
    fragment.documentMessagesCount.text = fragment.documentCount.toString()
    fragment.documentMessagesSize.text = Util.getPrettyFileSize(fragment.documentSize)
    fragment.contactMessagesCount.text = fragment.contactCount.toString()
    // Totals are shown as stored and are not summed from the rows above.
    fragment.totalMessagesCounts.text = fragment.totalMessageCount.toString()
    fragment.totalMessagesSize.text = Util.getPrettyFileSize(fragment.totalMessagesSizes)
}
