/*
 * Handles SQLCipher corruption callbacks by logging the database name, then passing the name and
 * context to LocalSnapshotRecovery.markCorruptionAndRestart. The handler itself never deletes or
 * touches the database argument.
 */
package org.velreno.securesms.database.helpers

import android.content.Context

import net.sqlcipher.DatabaseErrorHandler
import net.sqlcipher.database.SQLiteDatabase

import org.velreno.securesms.backup.LocalSnapshotRecovery
import org.velreno.securesms.logging.Log

/**
 * Database error handler that logs corruption and requests a restart through
 * LocalSnapshotRecovery instead of deleting the corrupt database.
 */
class SnapshotDatabaseErrorHandler(
  private val context: Context,
  private val dbName: String
) : DatabaseErrorHandler {

  override fun onCorruption(database: SQLiteDatabase) {
    Log.e(TAG, "$dbName corruption detected (onCorruption).")
    LocalSnapshotRecovery.markCorruptionAndRestart(context, dbName)
  }

  companion object {
    private const val TAG = "SnapshotDbErrorHandler"
  }
}
