package org.velreno.securesms.util;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Begins the transaction that a batch of table writes shares and hands back the same database, so
 * a caller can pass it on to the tables and end it once.
 */
public class DatabaseTransactionController {

  public static SQLiteDatabase setBeginTransaction(SQLiteDatabase database) {
    database.beginTransaction();
    return database;
  }
}
