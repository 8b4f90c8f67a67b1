package org.velreno.securesms.storagemanagement

/**
 * One conversation for the storage list, with its size, message count and display strings.
 */
data class StorageConversationUi(
  val threadId: Long,
  val displayName: String,
  val sizeBytes: Long,
  val messageCount: Long,
  /** Pre-formatted size. */
  val prettySize: String,
  val isGroup: Boolean = false,
  /** Conversation title; defaults to [displayName]. */
  val title: String = displayName,
  /** Lowercased name for case-insensitive sorting. */
  val nameSortKey: String = displayName.lowercase()
)
