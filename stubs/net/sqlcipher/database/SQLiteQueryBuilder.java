/*
 * Stands in for SQLCipher's SQLiteQueryBuilder: builds the same SQL text by handing on to Android's
 * own android.database.sqlite.SQLiteQueryBuilder.
 */
package net.sqlcipher.database;

import java.util.Set;

/**
 * Much smaller than SQLCipher's builder: projection maps, appendWhere and query are absent, so
 * only plain SQL text can be built.
 */
public class SQLiteQueryBuilder {

  private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

  public void setDistinct(boolean distinct) {
    builder.setDistinct(distinct);
  }

  public void setTables(String tables) {
    builder.setTables(tables);
  }

  public String buildQuery(String[] projectionIn, String selection, String[] selectionArgs, String groupBy,
                           String having, String sortOrder, String limit)
  {
    return builder.buildQuery(projectionIn, selection, groupBy, having, sortOrder, limit);
  }

  public String buildUnionSubQuery(String typeDiscriminatorColumn, String[] unionColumns, Set<String> columnsPresentInTable,
                                   int computedColumnsOffset, String typeDiscriminatorValue, String selection,
                                   String[] selectionArgs, String groupBy, String having)
  {
    return builder.buildUnionSubQuery(typeDiscriminatorColumn, unionColumns, columnsPresentInTable, computedColumnsOffset,
                                      typeDiscriminatorValue, selection, groupBy, having);
  }

  public String buildUnionQuery(String[] subQueries, String sortOrder, String limit) {
    return builder.buildUnionQuery(subQueries, sortOrder, limit);
  }
}
