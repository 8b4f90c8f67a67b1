/*
 * Keeps one snapshot file per listed database in noBackupFilesDir. A writer fills the path from
 * tempFile, then finalizeAtomically renames it over the snapshot path. Readers therefore see
 * either the previous complete snapshot or the new one. Deletion removes both files.
 */
package org.velreno.securesms.backup

import android.content.Context
import android.system.Os
import java.io.File
import org.velreno.securesms.logging.Log

/**
 * Maintains an atomically published local snapshot of each local database in the app's
 * noBackupFilesDir.
 */
object LocalSnapshot {

  /** Local databases that have a snapshot. */
  @JvmField
  val DB_NAMES = listOf("signal.db", "ulak-key-value.db")

  /**
   * For example, "signal.db" maps to "local_snapshot_signal.db.snapshot", and the temp file adds
   * ".tmp".
   */
  fun snapshotName(dbName: String): String = "local_snapshot_$dbName.snapshot"

  @JvmStatic
  fun snapshotFile(context: Context, dbName: String): File =
    File(context.noBackupFilesDir, snapshotName(dbName))

  @JvmStatic
  fun tempFile(context: Context, dbName: String): File =
    File(context.noBackupFilesDir, snapshotName(dbName) + ".tmp")

  /** Atomically publish a freshly-written temp snapshot as the current snapshot for dbName. */
  @JvmStatic
  @Throws(Exception::class)
  fun finalizeAtomically(context: Context, temp: File, dbName: String) {
    // A missing or zero-length temp file throws before the rename, so an empty file never replaces
    // an existing snapshot.
    if (!temp.exists() || temp.length() <= 0L) {
      throw IllegalStateException("Snapshot temp file empty/missing: ${temp.absolutePath}")
    }
    val target = snapshotFile(context, dbName)
    // Both paths are in the same directory, so rename replaces the target in one step, and a
    // failure throws ErrnoException.
    Os.rename(temp.absolutePath, target.absolutePath)
    Log.i("LocalSnapshot", "Local snapshot updated: $dbName (${target.length()} bytes).")
  }

  /** Removes dbName's snapshot and its temp file. */
  @JvmStatic
  fun deleteSnapshot(context: Context, dbName: String) {
    // Missing files are ignored, since File.delete only returns false.
    snapshotFile(context, dbName).delete()
    tempFile(context, dbName).delete()
  }

  /** Removes all snapshots. */
  @JvmStatic
  fun delete(context: Context) {
    DB_NAMES.forEach { deleteSnapshot(context, it) }
  }
}
