/*
 * Stands in for SQLCipher's SQLiteDatabaseHook: called around keying a database. Android's SQLite
 * has no key, so the stand-ins call preKey and postKey right after opening.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
  void preKey(SQLiteDatabase database);
  void postKey(SQLiteDatabase database);
}
