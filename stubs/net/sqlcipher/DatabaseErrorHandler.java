/*
 * Stands in for SQLCipher's net.sqlcipher.DatabaseErrorHandler: told when an opened database turns
 * out to be corrupt. The SQLiteOpenHelper stand-in hands Android's corruption callback on to it.
 */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public interface DatabaseErrorHandler {
  void onCorruption(SQLiteDatabase database);
}
