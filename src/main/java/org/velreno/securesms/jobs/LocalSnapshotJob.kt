/*
 * Keeps a snapshot copy of each database in LocalSnapshot.DB_NAMES, but only when no recovery is
 * pending, the device is push-registered, and the live file or its WAL is newer than the current
 * snapshot. For each database, snapshotOne takes the app's live connection and truncates the WAL
 * with a checkpoint. It then copies the main file to a temp path, opens the copy with the current
 * key to run an integrity check, and hands the copy to LocalSnapshot.finalizeAtomically. Any
 * failed step returns early and leaves the previous snapshot in place. Temp files and their -wal,
 * -shm and -journal siblings are removed before copying and on failure.
 */
package org.velreno.securesms.jobs

import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import org.ApplicationContext
import org.velreno.securesms.backup.LocalSnapshot
import org.velreno.securesms.crypto.DatabaseSecretProvider
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.KeyValueDatabase
import org.velreno.securesms.database.SqlCipherDatabaseHook
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.TextSecurePreferences

/**
 * Keeps a local snapshot copy of each database in [LocalSnapshot.DB_NAMES].
 *
 * Per database:
 *
 *   1. Guards: skip work while a recovery import is pending (never open the DB then); skip when unregistered;
 *      skip a DB whose on-disk file is unchanged since the last snapshot.
 *   2. Use the app's live connection to the DB.
 *   3. `PRAGMA wal_checkpoint(TRUNCATE)`, folding committed WAL pages into the main database file before the copy.
 *      If the checkpoint does not complete, the snapshot is NOT updated and the previous copy is kept.
 *   4. Copy the main database to a temp file and run `PRAGMA integrity_check(1)` on it with the current DB key.
 *   5. Only if it passes does it atomically become the snapshot; otherwise the previous copy is kept.
 */
class LocalSnapshotJob(parameters: Parameters) : BaseJob(parameters) {

  companion object {}

  /**
   * The job has a single attempt, no network constraint, its own queue and at most one instance;
   * since onShouldRetry always returns false, a failed run is simply dropped.
   */
  constructor() : this(
    Parameters.Builder()
      .setQueue("__LOCAL_SNAPSHOT__")
      .setMaxInstances(1)
      .setMaxAttempts(1)
      .build()
  )

  override fun serialize(): Data = Data.EMPTY

  override fun getFactoryKey(): String = "LocalSnapshotJob"

  override fun onShouldRetry(exception: Exception): Boolean = false

  override fun onFailure() {}

  public override fun onRun() {
    // This check comes before anything else, so no database is opened while a recovery import
    // writes to them.
    if (ApplicationContext.isRecoveryPending()) {
      // A local recovery import is writing the live DBs. Never open them now.
      Log.w("LocalSnapshotJob", "DB recovery pending; skipping snapshot (don't open the DB).")
      return
    }

    if (!TextSecurePreferences.isPushRegistered(context)) {
      return
    }

    for (dbName in LocalSnapshot.DB_NAMES) {
      snapshotOne(dbName)
    }
  }

  /** Copies, validates, and atomically finalizes the snapshot for one DB. On any failure the previous snapshot is kept. */
  fun snapshotOne(dbName: String) {
    val dbFile = context.getDatabasePath(dbName)
    // Missing or empty files are skipped, so an empty database never replaces an existing
    // snapshot.
    if (!dbFile.exists() || dbFile.length() <= 0L) {
      // Nothing to copy.
      return
    }

    // Skip when neither the main file nor its WAL changed since the last snapshot.
    if (!isChangedSinceSnapshot(dbName, dbFile)) {
      Log.i("LocalSnapshotJob", "$dbName unchanged since last snapshot; skipping.")
      return
    }

    val db = try {
      // An unknown name returns null and ends this database quietly; errors while opening are
      // logged instead.
      liveDbFor(dbName) ?: return
    } catch (e: Exception) {
      Log.w("LocalSnapshotJob", "Failed to open live DB ($dbName); snapshot skipped.", e)
      return
    }

    // The checkpoint must succeed before the copy, because only the main file is copied and any
    // pages still in the WAL would otherwise be missing from the snapshot.
    if (!checkpointFully(db, dbName)) {
      // If a checkpoint is busy, the main-DB file won't be consistent until the next run. Bail and keep previous snapshot.
      Log.w("LocalSnapshotJob", "$dbName WAL not fully checkpointed; snapshot NOT updated (keeping previous copy).")
      return
    }

    val temp = LocalSnapshot.tempFile(context, dbName)
    try {
      // Leftovers from an earlier failed run are cleared before the copy.
      deleteTempArtifacts(temp)
      dbFile.copyTo(temp, overwrite = true)

      if (!isSnapshotValid(dbName, temp)) {
        Log.w("LocalSnapshotJob", "$dbName snapshot failed validation; keeping previous copy.")
        deleteTempArtifacts(temp)
        return
      }

      // Remove side files before finalizing so no stale WAL/SHM is left next to the snapshot.
      deleteSideFiles(temp)
      // The snapshot is finalized only after the copy passes validation.
      LocalSnapshot.finalizeAtomically(context, temp, dbName)
      Log.i("LocalSnapshotJob", "Local snapshot taken: $dbName")
    } catch (e: Exception) {
      Log.w("LocalSnapshotJob", "Local snapshot failed ($dbName).", e)
      deleteTempArtifacts(temp)
    }
  }

  /**
   * True when the snapshot for [dbName] should be (re)taken, i.e. its main db / WAL file was modified since
   * the last snapshot finalized. No snapshot yet → always true.
   */
  fun isChangedSinceSnapshot(dbName: String, live: File): Boolean {
    val snapshot = LocalSnapshot.snapshotFile(context, dbName)
    if (!snapshot.exists()) return true
    val snapshotTime = snapshot.lastModified()
    val wal = File(live.path + "-wal")
    // The check compares modification times. For example, with a snapshot at 1000, the live file
    // at 900 and the WAL at 1200, the result is true because the WAL is newer.
    return live.lastModified() > snapshotTime || (wal.exists() && wal.lastModified() > snapshotTime)
  }

  /** Returns the app's live connection for [dbName], or null for an unknown name. */
  fun liveDbFor(dbName: String): SQLiteDatabase? {
    return when (dbName) {
      "signal.db" -> DatabaseFactory.getBackupDatabase(context)
      "ulak-key-value.db" -> KeyValueDatabase.getInstance(context).readableDatabase
      else -> null
    }
  }

  /**
   * Runs `PRAGMA wal_checkpoint(TRUNCATE)` so committed-but-uncheckpointed WAL pages are folded into the main file.
   * Uses the given live connection (no second connection). Returns true only when the checkpoint fully
   * completed (`busy == 0`) within three attempts.
   */
  fun checkpointFully(db: SQLiteDatabase, dbName: String): Boolean {
    try {
      for (attempt in 0 until 3) {
        val busy = db.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null).use { cursor ->
          if (cursor.moveToFirst()) cursor.getInt(0) else 1
        }
        if (busy == 0) return true
        // The job sleeps 150 ms only between attempts, not after the third, for at most 300 ms in
        // total; an interrupt skips the wait and the next attempt runs at once.
        if (attempt < 2) {
          try { Thread.sleep(150) } catch (_: InterruptedException) {}
        }
      }
    } catch (e: Exception) {
      Log.w("LocalSnapshotJob", "WAL checkpoint failed ($dbName).", e)
      return false
    }
    return false
  }

  /** Opens the copied file with the current DB key and runs `PRAGMA integrity_check(1)`. */
  fun isSnapshotValid(dbName: String, file: File): Boolean {
    val password = try {
      // This is the same secret the live databases use, so the copy opens only if its source was
      // keyed with it.
      DatabaseSecretProvider(context).getOrCreateDatabaseSecret().asString()
    } catch (e: Exception) {
      Log.w("LocalSnapshotJob", "Snapshot validation: failed to obtain DB key ($dbName).", e)
      return false
    }
    var db: SQLiteDatabase? = null
    return try {
      // Any side files this open creates next to the temp copy are removed later, by
      // deleteSideFiles before finalizing or by deleteTempArtifacts on failure.
      db = SQLiteDatabase.openDatabase(file.absolutePath, password, null, SQLiteDatabase.OPEN_READWRITE, SqlCipherDatabaseHook())
      // integrity_check(1) reports at most one problem; the check passes only when the first row
      // reads "ok" (case ignored), and an empty result fails.
      val ok = db.rawQuery("PRAGMA integrity_check(1)", null).use { c ->
        c.moveToFirst() && "ok".equals(c.getString(0), ignoreCase = true)
      }
      ok
    } catch (e: Exception) {
      // A wrong key / corrupt-unreadable snapshot fails here (SQLCipher cannot decrypt → "file is not a database").
      Log.w("LocalSnapshotJob", "Snapshot validation failed ($dbName): ${e.message}")
      false
    } finally {
      // Errors on close are ignored, so they cannot turn a result already computed into an
      // exception.
      try { db?.close() } catch (_: Exception) {}
    }
  }

  /**
   * Only the side files are removed; the temp file itself stays for finalization.
   */
  fun deleteSideFiles(temp: File) {
    for (ext in listOf("-wal", "-shm", "-journal")) {
      val f = File(temp.path + ext)
      if (f.exists()) f.delete()
    }
  }

  /**
   * The temp file is removed together with its side files; this is used before the copy and on
   * every failure path after it.
   */
  fun deleteTempArtifacts(temp: File) {
    if (temp.exists()) temp.delete()
    deleteSideFiles(temp)
  }

  /**
   * The data argument is ignored because serialize returns Data.EMPTY.
   */
  class Factory : Job.Factory<LocalSnapshotJob> {
    override fun create(parameters: Parameters, data: Data): LocalSnapshotJob {
      return LocalSnapshotJob(parameters)
    }
  }
}
