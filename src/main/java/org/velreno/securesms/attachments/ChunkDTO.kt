package org.velreno.securesms.attachments

/**
 * One chunk of an attachment sent or fetched in parts: the server's attachment id, the chunk's
 * number, size and offset in the attachment, the attachment's key, its presigned url once
 * fetched, and whether it is done.
 */
data class ChunkDTO(
  val attachmentId: String,
  val chunkId: Int,
  val chunkSize: Long,
  val chunkOffset: Long,
  val attachmentKey: String,
  val fileServerUrl: String?,
  val isCompleted: Boolean?
)
