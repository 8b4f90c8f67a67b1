/*
 * Recovery of a corrupt local database from its snapshot. A corruption callback marks the database
 * as pending (a preference file, so no database is needed to read it) and restarts the app; the
 * app then opens no database and shows RecoveryActivity, which restores the snapshot over the live
 * file, or salvages the readable rows of signal.db into a fresh file, and restarts again.
 */
package org.velreno.securesms.backup

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import java.io.File
import java.io.IOException
import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.crypto.DatabaseSecretProvider
import org.velreno.securesms.database.SqlCipherDatabaseHook
import org.velreno.securesms.logging.Log

object LocalSnapshotRecovery {

  private const val TAG = "LocalSnapshotRecovery"
  private const val PREFERENCES = "local_snapshot_recovery"
  private const val PENDING = "pending_dbs"

  /** A database waiting for recovery, and the snapshot it could be restored from. */
  data class PendingDb(val dbName: String, val snapshotAvailable: Boolean, val snapshotTimeMillis: Long)

  enum class RestoreOutcome { SUCCESS, TRANSIENT_ERROR, FAILED }

  @JvmStatic
  fun markCorruptionAndRestart(context: Context, dbName: String) {
    markPending(context, dbName)
    restartApp(context)
  }

  @JvmStatic
  fun markPending(context: Context, dbName: String) {
    val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    val names = preferences.getStringSet(PENDING, emptySet())!!.toMutableSet().apply { add(dbName) }
    preferences.edit().putStringSet(PENDING, names).commit()
  }

  /** The databases marked as pending, each with its snapshot's state. */
  @JvmStatic
  fun detectPending(context: Context): List<PendingDb> {
    val names = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getStringSet(PENDING, emptySet())!!
    return LocalSnapshot.DB_NAMES.filter { it in names }.map { dbName ->
      val snapshot = LocalSnapshot.snapshotFile(context, dbName)
      val available = snapshot.exists() && snapshot.length() > 0L
      PendingDb(dbName, available, if (available) snapshot.lastModified() else 0L)
    }
  }

  /** Drops from pending every database whose live file opens and passes an integrity check after all. */
  @JvmStatic
  fun resolvePending(context: Context, pending: List<PendingDb>): List<PendingDb> {
    val unresolved = pending.filter { !isIntact(context, context.getDatabasePath(it.dbName)) }
    pending.filter { it !in unresolved }.forEach { clearPending(context, it.dbName) }
    return unresolved
  }

  /**
   * Copies each pending database's snapshot over its live file. A database with no snapshot fails
   * the restore; a copy that fails part-way is a transient error, and the database stays pending.
   */
  @JvmStatic
  fun restorePending(context: Context, pending: List<PendingDb>): RestoreOutcome {
    for (db in pending) {
      val snapshot = LocalSnapshot.snapshotFile(context, db.dbName)
      if (!snapshot.exists() || snapshot.length() <= 0L) return RestoreOutcome.FAILED
      try {
        val live = context.getDatabasePath(db.dbName)
        val temp = File(live.path + ".restore")
        snapshot.copyTo(temp, overwrite = true)
        deleteWithSideFiles(live)
        if (!temp.renameTo(live)) throw IOException("Could not move the restored copy into place")
        clearPending(context, db.dbName)
        Log.i(TAG, "Restored ${db.dbName} from its local snapshot.")
      } catch (e: IOException) {
        Log.w(TAG, "Restoring ${db.dbName} failed.", e)
        return RestoreOutcome.TRANSIENT_ERROR
      }
    }
    return RestoreOutcome.SUCCESS
  }

  /**
   * Copies every row that can still be read from the corrupt signal.db into a fresh file with the
   * same tables, which then replaces it. False when the file cannot be opened at all.
   */
  @JvmStatic
  fun salvageSignalDb(context: Context): Boolean {
    val live = context.getDatabasePath("signal.db")
    val salvaged = File(live.path + ".salvage")
    deleteWithSideFiles(salvaged)
    return try {
      val password = DatabaseSecretProvider(context).getOrCreateDatabaseSecret().asString()
      val source = SQLiteDatabase.openDatabase(live.absolutePath, password, null, SQLiteDatabase.OPEN_READWRITE, SqlCipherDatabaseHook())
      val target = SQLiteDatabase.openDatabase(salvaged.absolutePath, password, null,
                                               SQLiteDatabase.OPEN_READWRITE or SQLiteDatabase.CREATE_IF_NECESSARY, SqlCipherDatabaseHook())
      try {
        val tables = ArrayList<Pair<String, String>>()
        source.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table' AND sql IS NOT NULL AND name NOT LIKE 'sqlite_%'", null as Array<String>?).use {
          while (it.moveToNext()) tables.add(it.getString(0) to it.getString(1))
        }
        for ((name, sql) in tables) {
          val exists = target.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(name)).use { it.moveToFirst() }
          if (exists) continue
          target.execSQL(sql)
          try {
            source.rawQuery("SELECT * FROM \"$name\"", null as Array<String>?).use { rows ->
              while (rows.moveToNext()) {
                val values = ContentValues()
                for (i in 0 until rows.columnCount) {
                  when (rows.getType(i)) {
                    Cursor.FIELD_TYPE_INTEGER -> values.put(rows.getColumnName(i), rows.getLong(i))
                    Cursor.FIELD_TYPE_FLOAT -> values.put(rows.getColumnName(i), rows.getDouble(i))
                    Cursor.FIELD_TYPE_BLOB -> values.put(rows.getColumnName(i), rows.getBlob(i))
                    Cursor.FIELD_TYPE_STRING -> values.put(rows.getColumnName(i), rows.getString(i))
                    else -> values.putNull(rows.getColumnName(i))
                  }
                }
                target.insert(name, null, values)
              }
            }
          } catch (e: Exception) {
            Log.w(TAG, "Table $name could not be read to its end; salvaged what was read.", e)
          }
        }
      } finally {
        source.close()
        target.close()
      }
      deleteWithSideFiles(live)
      if (!salvaged.renameTo(live)) throw IOException("Could not move the salvaged copy into place")
      clearPending(context, "signal.db")
      true
    } catch (e: Exception) {
      Log.w(TAG, "Salvaging signal.db failed.", e)
      deleteWithSideFiles(salvaged)
      false
    }
  }

  /** Starts the app afresh in a new task and ends this process. */
  @JvmStatic
  fun restartApp(context: Context) {
    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
      context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
    Runtime.getRuntime().exit(0)
  }

  private fun clearPending(context: Context, dbName: String) {
    val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    val names = preferences.getStringSet(PENDING, emptySet())!!.toMutableSet().apply { remove(dbName) }
    preferences.edit().putStringSet(PENDING, names).commit()
  }

  private fun isIntact(context: Context, file: File): Boolean {
    if (!file.exists()) return false
    return try {
      val password = DatabaseSecretProvider(context).getOrCreateDatabaseSecret().asString()
      val db = SQLiteDatabase.openDatabase(file.absolutePath, password, null, SQLiteDatabase.OPEN_READWRITE, SqlCipherDatabaseHook())
      try {
        db.rawQuery("PRAGMA integrity_check(1)", null).use { it.moveToFirst() && "ok".equals(it.getString(0), ignoreCase = true) }
      } finally {
        db.close()
      }
    } catch (e: Exception) {
      false
    }
  }

  private fun deleteWithSideFiles(file: File) {
    file.delete()
    for (ext in listOf("-wal", "-shm", "-journal")) File(file.path + ext).delete()
  }
}
