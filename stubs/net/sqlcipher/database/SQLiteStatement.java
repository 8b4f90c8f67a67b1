/*
 * Stands in for SQLCipher's SQLiteStatement: hands each call on to Android's own
 * android.database.sqlite.SQLiteStatement.
 */
package net.sqlcipher.database;

public class SQLiteStatement implements java.io.Closeable {

  private final android.database.sqlite.SQLiteStatement statement;

  SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
    this.statement = statement;
  }

  public void bindString(int index, String value) {
    statement.bindString(index, value);
  }

  public void bindNull(int index) {
    statement.bindNull(index);
  }

  public void execute() {
    statement.execute();
  }

  @Override
  public void close() {
    statement.close();
  }
}
