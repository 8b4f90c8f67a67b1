/*
 * Stands in for SQLCipher's SQLiteDatabase. SQLCipher's native library cannot load on the JVM, so
 * this hands each call on to Android's own android.database.sqlite.SQLiteDatabase (Robolectric runs
 * real SQLite). The passphrase is taken and not applied: the file is plain SQLite.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

public class SQLiteDatabase {

  public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
  public static final int OPEN_READWRITE   = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
  public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

  /** Makes cursors in SQLCipher; the stand-in always uses SQLite's own cursors. */
  public interface CursorFactory {
  }

  private final android.database.sqlite.SQLiteDatabase db;

  SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
    this.db = db;
  }

  public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags, SQLiteDatabaseHook hook) {
    SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    if (hook != null) {
      hook.preKey(database);
      hook.postKey(database);
    }
    return database;
  }

  /**
   * Not in SQLCipher's class: the open helper stub uses it to tell whether its cached wrapper
   * still holds the same Android database.
   */
  boolean isSame(android.database.sqlite.SQLiteDatabase other) {
    return db == other;
  }

  public void execSQL(String sql) {
    db.execSQL(sql);
  }

  public void execSQL(String sql, Object[] bindArgs) {
    db.execSQL(sql, bindArgs);
  }

  /** SQLCipher's way to run statements (PRAGMAs among them) that return rows nobody reads. */
  public void rawExecSQL(String sql) {
    // Android's cursor runs its statement only when first moved, so moveToFirst is what executes
    // the SQL; closing the cursor then frees it.
    try (Cursor cursor = db.rawQuery(sql, null)) {
      cursor.moveToFirst();
    }
  }

  public Cursor rawQuery(String sql, String[] selectionArgs) {
    return db.rawQuery(sql, selectionArgs);
  }

  /**
   * SQLCipher binds these by their type; here each is bound as String.valueOf, so 5 arrives as the
   * text '5'.
   */
  public Cursor rawQuery(String sql, Object[] selectionArgs) {
    String[] args = null;
    if (selectionArgs != null) {
      args = new String[selectionArgs.length];
      for (int i = 0; i < selectionArgs.length; i++) args[i] = selectionArgs[i] == null ? null : String.valueOf(selectionArgs[i]);
    }
    return db.rawQuery(sql, args);
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                      String groupBy, String having, String orderBy)
  {
    return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                      String groupBy, String having, String orderBy, String limit)
  {
    return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  public long insert(String table, String nullColumnHack, ContentValues values) {
    return db.insert(table, nullColumnHack, values);
  }

  public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
    return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
  }

  public long replace(String table, String nullColumnHack, ContentValues values) {
    return db.replace(table, nullColumnHack, values);
  }

  public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
    return db.update(table, values, whereClause, whereArgs);
  }

  public int delete(String table, String whereClause, String[] whereArgs) {
    return db.delete(table, whereClause, whereArgs);
  }

  public SQLiteStatement compileStatement(String sql) {
    return new SQLiteStatement(db.compileStatement(sql));
  }

  public void beginTransaction() {
    db.beginTransaction();
  }

  public void setTransactionSuccessful() {
    db.setTransactionSuccessful();
  }

  public void endTransaction() {
    db.endTransaction();
  }

  public boolean isOpen() {
    return db.isOpen();
  }

  public void close() {
    db.close();
  }
}
