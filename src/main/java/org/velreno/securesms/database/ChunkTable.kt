/*
 * Splits an attachment into fixed-size chunks stored as rows and tracks each chunk's presigned url
 * and whether it is done. insertChunks lays out every chunk first. Callers then take chunks still
 * needing a url, store urls in batches, take chunks that have a url and mark each one completed,
 * clearing a url to have it fetched again. Reads and deletes select by the part's row id and
 * unique id, while updates select by attachment id and chunk id.
 */
package org.velreno.securesms.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import org.velreno.securesms.attachments.ChunkDTO
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper

/**
 * The chunks of attachments sent or fetched in parts, keyed by the part row (row id and unique
 * id) and the server's attachment id, with each chunk's presigned url and progress.
 */
class ChunkTable(context: Context, databaseHelper: SQLCipherOpenHelper) : Database(context, databaseHelper) {

  /**
   * The chunks of an attachment of size bytes, chunkSize each (the last one shorter), all waiting
   * for a url. Replaces the chunks the attachment had.
   */
  fun insertChunks(rowId: Long, uniqueId: Long, attachmentId: String, attachmentKey: String, size: Long, chunkSize: Long) {
    // The delete and all inserts share one transaction, so a failure leaves the old chunks in
    // place.
    val db = databaseHelper.writableDatabase
    db.beginTransaction()
    try {
      deleteAllChunks(rowId, uniqueId)
      var offset = 0L
      var chunkId = 0
      // Example: size 10 and chunkSize 4 give chunks 0, 1 and 2 at offsets 0, 4 and 8, with sizes
      // 4, 4 and 2. A size of 0 gives no rows. The offset grows by chunkSize each pass, so the
      // loop ends only for a positive chunkSize.
      while (offset < size) {
        db.insert(TABLE_NAME, null, ContentValues().apply {
          put("part_row_id", rowId)
          put("part_unique_id", uniqueId)
          put("attachment_id", attachmentId)
          put("attachment_key", attachmentKey)
          // The post-increment numbers the chunks from 0.
          put("chunk_id", chunkId++)
          put("chunk_offset", offset)
          put("chunk_size", minOf(chunkSize, size - offset))
        })
        offset += chunkSize
      }
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  fun getChunks(rowId: Long, uniqueId: Long): List<ChunkDTO> =
    query("part_row_id = ? AND part_unique_id = ?", arrayOf(rowId.toString(), uniqueId.toString()), null)

  /** Unfinished chunks that have a url, lowest first, at most limit. */
  fun getPendingChunksWithUrl(rowId: Long, uniqueId: Long, limit: Int): List<ChunkDTO> =
    query("part_row_id = ? AND part_unique_id = ? AND is_completed = 0 AND file_server_url IS NOT NULL",
          arrayOf(rowId.toString(), uniqueId.toString()), limit.toString())

  /** Unfinished chunks that still need a url, lowest first, at most limit. */
  fun getNextChunkIdsNeedingUrl(rowId: Long, uniqueId: Long, limit: Int): List<Int> =
    query("part_row_id = ? AND part_unique_id = ? AND is_completed = 0 AND file_server_url IS NULL",
          arrayOf(rowId.toString(), uniqueId.toString()), limit.toString()).map { it.chunkId }

  /**
   * All urls are written in one transaction, so either every url is stored or none is; a chunk id
   * with no row is silently skipped.
   */
  fun setBatchFileServerUrls(attachmentId: String, urls: Map<Int, String>) {
    val db = databaseHelper.writableDatabase
    db.beginTransaction()
    try {
      urls.forEach { (chunkId, url) -> update(attachmentId, chunkId, ContentValues().apply { put("file_server_url", url) }) }
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  /** Drops a chunk's url, so a new one is fetched for it. */
  fun clearChunkFileServerUrl(attachmentId: String, chunkId: Int) =
    update(attachmentId, chunkId, ContentValues().apply { putNull("file_server_url") })

  /**
   * A completed chunk drops out of both pending queries and is removed by deleteCompletedChunks.
   */
  fun setChunkCompleted(attachmentId: String, chunkId: Int) =
    update(attachmentId, chunkId, ContentValues().apply { put("is_completed", 1) })

  fun deleteCompletedChunks(rowId: Long, uniqueId: Long) {
    databaseHelper.writableDatabase.delete(TABLE_NAME, "part_row_id = ? AND part_unique_id = ? AND is_completed = 1",
                                           arrayOf(rowId.toString(), uniqueId.toString()))
  }

  fun deleteAllChunks(rowId: Long, uniqueId: Long) {
    databaseHelper.writableDatabase.delete(TABLE_NAME, "part_row_id = ? AND part_unique_id = ?", arrayOf(rowId.toString(), uniqueId.toString()))
  }

  /**
   * The UNIQUE (attachment_id, chunk_id) key means this changes at most one row.
   */
  private fun update(attachmentId: String, chunkId: Int, values: ContentValues) {
    databaseHelper.writableDatabase.update(TABLE_NAME, values, "attachment_id = ? AND chunk_id = ?", arrayOf(attachmentId, chunkId.toString()))
  }

  /**
   * The rows are sorted by chunk_id, which gives the "lowest first" order. A null limit returns
   * every match. A NULL attachment_key becomes an empty string, while file_server_url stays
   * nullable.
   */
  private fun query(selection: String, args: Array<String>, limit: String?): List<ChunkDTO> {
    val chunks = mutableListOf<ChunkDTO>()
    databaseHelper.readableDatabase.query(TABLE_NAME, null, selection, args, null, null, "chunk_id ASC", limit).use { cursor: Cursor? ->
      while (cursor != null && cursor.moveToNext()) {
        chunks.add(
          ChunkDTO(
            cursor.getString(cursor.getColumnIndexOrThrow("attachment_id")),
            cursor.getInt(cursor.getColumnIndexOrThrow("chunk_id")),
            cursor.getLong(cursor.getColumnIndexOrThrow("chunk_size")),
            cursor.getLong(cursor.getColumnIndexOrThrow("chunk_offset")),
            cursor.getString(cursor.getColumnIndexOrThrow("attachment_key")) ?: "",
            cursor.getString(cursor.getColumnIndexOrThrow("file_server_url")),
            cursor.getInt(cursor.getColumnIndexOrThrow("is_completed")) == 1
          )
        )
      }
    }
    return chunks
  }

  companion object {
    private const val TABLE_NAME = "chunks"

    /**
     * ON CONFLICT REPLACE means inserting an existing attachment_id and chunk_id pair replaces the
     * old row, even one filed under another part.
     */
    const val CREATE_TABLE = "CREATE TABLE chunks (_id INTEGER PRIMARY KEY, part_row_id INTEGER, part_unique_id INTEGER, " +
      "attachment_id TEXT, attachment_key TEXT, chunk_id INTEGER, chunk_size INTEGER DEFAULT 0, chunk_offset INTEGER DEFAULT 0, file_server_url TEXT, is_completed INTEGER DEFAULT 0, " +
      "UNIQUE (attachment_id, chunk_id) ON CONFLICT REPLACE)"
  }
}
