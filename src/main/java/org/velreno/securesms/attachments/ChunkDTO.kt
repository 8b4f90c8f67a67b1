package org.velreno.securesms.attachments

/**
 * One chunk of an attachment sent or fetched in parts: the server's attachment id, the chunk's
 * number and size, its presigned url once fetched, and whether it is done.
 */
data class ChunkDTO(
  val attachmentId: String,
  val chunkId: Int,
  val chunkSize: Int,
  val fileServerURL: String?,
  val isCompleted: Boolean?
)
