/*
 * Holds the display data for one pinned message; the booleans mark the media kind, and both URIs
 * may be null when nothing is shown.
 */
package org.velreno.securesms.conversation

import android.net.Uri
import org.velreno.securesms.contactshare.Contact
import org.velreno.securesms.database.model.Mention

data class PinnedMessageUiModel(
  val messageTimeStamp: Long,
  val body: String,
  val isMms: Boolean,
  val previewUri: Uri?,
  val thumbnailUri: Uri?,
  val isAudio: Boolean,
  val isImage: Boolean,
  val isVideo: Boolean,
  val isDocument: Boolean,
  val isQuickVideo: Boolean,
  val orderId: Long,
  val mentions: List<Mention>,
  val contacts: List<Contact>
)
