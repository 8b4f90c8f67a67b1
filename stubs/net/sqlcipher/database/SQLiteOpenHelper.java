/*
 * Stands in for SQLCipher's SQLiteOpenHelper. SQLCipher's native library cannot load on the JVM, so
 * this opens, creates and upgrades the database through Android's own
 * android.database.sqlite.SQLiteOpenHelper (real SQLite under Robolectric) and hands the subclass
 * the SQLiteDatabase stand-in. The passphrase is taken and not applied; the hook runs on each open.
 */
package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {

  private final android.database.sqlite.SQLiteOpenHelper helper;
  private final SQLiteDatabaseHook                       hook;

  private SQLiteDatabase wrapped;

  public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, SQLiteDatabaseHook hook) {
    this(context, name, factory, version, hook, null);
  }

  public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                          SQLiteDatabaseHook hook, DatabaseErrorHandler errorHandler)
  {
    this.hook   = hook;
    this.helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version,
                                                               errorHandler == null ? null : db -> errorHandler.onCorruption(wrap(db)))
    {
      @Override
      public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
        // Android's helper calls onConfigure before onCreate, onUpgrade and onOpen, so the hook
        // runs ahead of the subclass on every open.
        SQLiteDatabase database = wrap(db);
        if (SQLiteOpenHelper.this.hook != null) {
          SQLiteOpenHelper.this.hook.preKey(database);
          SQLiteOpenHelper.this.hook.postKey(database);
        }
      }

      @Override
      public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        SQLiteOpenHelper.this.onCreate(wrap(db));
      }

      @Override
      public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
      }

      @Override
      public void onOpen(android.database.sqlite.SQLiteDatabase db) {
        SQLiteOpenHelper.this.onOpen(wrap(db));
      }
    };
  }

  /**
   * Not in SQLCipher: one wrapper is reused while Android returns the same database object, and it
   * is replaced when that object changes or after close.
   */
  private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
    if (wrapped == null || !wrapped.isSame(db)) {
      wrapped = new SQLiteDatabase(db);
    }
    return wrapped;
  }

  public abstract void onCreate(SQLiteDatabase db);

  public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

  public void onOpen(SQLiteDatabase db) {
  }

  public SQLiteDatabase getWritableDatabase(String password) {
    return wrap(helper.getWritableDatabase());
  }

  public SQLiteDatabase getReadableDatabase(String password) {
    return wrap(helper.getReadableDatabase());
  }

  public synchronized void close() {
    helper.close();
    wrapped = null;
  }
}
