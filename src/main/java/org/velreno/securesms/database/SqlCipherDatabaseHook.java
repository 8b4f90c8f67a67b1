/*
 * Gives SQLCipher databases opened with this hook their key-derivation iteration count and
 * 4096-byte pages, set as defaults before the key is applied and for the keyed connection after.
 */
package org.velreno.securesms.database;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * The SQLCipher settings every database of the app opens with.
 */
public class SqlCipherDatabaseHook implements SQLiteDatabaseHook {

  @Override
  public void preKey(SQLiteDatabase db) {
    db.rawExecSQL("PRAGMA cipher_default_kdf_iter = 1;");
    db.rawExecSQL("PRAGMA cipher_default_page_size = 4096;");
  }

  @Override
  public void postKey(SQLiteDatabase db) {
    db.rawExecSQL("PRAGMA kdf_iter = '1';");
    db.rawExecSQL("PRAGMA cipher_page_size = 4096;");
  }
}
