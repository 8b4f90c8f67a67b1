/*
 * Stores one signed account identity key per phone number in a single table, read by get and
 * written in bulk by putAll and remove. Each write runs in one transaction, so a batch lands
 * entirely or not at all. Empty input returns before the writable database is opened.
 */
package org.velreno.securesms.database

import android.content.ContentValues
import android.content.Context

import net.sqlcipher.database.SQLiteDatabase

import org.velreno.securesms.crypto.kw2.SignedAccountStore
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper
import org.whispersystems.libsignal.IdentityKey

/**
 * Persists KW2-signed account identity keys keyed by number, in a dedicated table.
 */
class Kw2SignedAccountTable(
  context: Context,
  databaseHelper: SQLCipherOpenHelper
) : Database(context, databaseHelper), SignedAccountStore {

  override fun get(number: String): IdentityKey? {
    databaseHelper.readableDatabase.query(
      TABLE_NAME,
      arrayOf(IDENTITY_KEY),
      "$NUMBER = ?",
      arrayOf(number),
      null,
      null,
      null
    ).use { cursor ->
      if (!cursor.moveToFirst()) return null
      return try {
        // A blob that does not parse as a key reads as absent rather than throwing.
        IdentityKey(cursor.getBlob(0), 0)
      } catch (e: Exception) {
        null
      }
    }
  }

  override fun putAll(keys: Map<String, IdentityKey>) {
    if (keys.isEmpty()) return
    val db = databaseHelper.writableDatabase
    db.beginTransaction()
    try {
      for ((e164, key) in keys) {
        val values = ContentValues().apply {
          put(NUMBER, e164)
          put(IDENTITY_KEY, key.serialize())
        }
        // CONFLICT_REPLACE means a row that clashes on a unique column is replaced instead of
        // failing the batch.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
      }
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  override fun remove(numbers: Collection<String>) {
    if (numbers.isEmpty()) return
    val db = databaseHelper.writableDatabase
    db.beginTransaction()
    try {
      for (e164 in numbers) {
        // A number with no row deletes nothing and does not fail.
        db.delete(TABLE_NAME, "$NUMBER = ?", arrayOf(e164))
      }
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  companion object {
    private const val TABLE_NAME = "kw2_signed_accounts"

    private const val NUMBER = "number"
    private const val IDENTITY_KEY = "identity_key"
  }
}
