/*
 * Shared base for the table classes. It holds the context and the open helper, and it posts and
 * registers content-resolver change notifications for one conversation (the conversation URI plus
 * the thread id) or for the whole list. A cursor registered through a setNotify method is told of
 * changes by the matching notify method.
 */
package org.velreno.securesms.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.dependencies.ApplicationDependencies;

/**
 * Base of every table class: holds the context and the shared open helper, and tells cursors and
 * observers when a conversation or the conversation list changed.
 */
public abstract class Database {

  private static final String CONVERSATION_URI      = "content://org.msb.vatan.database/conversation/";
  private static final String CONVERSATION_LIST_URI = "content://org.msb.vatan.database/conversation-list";

  protected final Context             context;
  /**
   * Not final, because reset points the table at a new helper.
   */
  protected       SQLCipherOpenHelper databaseHelper;

  public Database(Context context, SQLCipherOpenHelper databaseHelper) {
    this.context        = context;
    this.databaseHelper = databaseHelper;
  }

  public void notifyConversationListeners(long threadId) {
    context.getContentResolver().notifyChange(Uri.parse(CONVERSATION_URI + threadId), null);
    notifyConversationListListeners();
  }

  /**
   * Besides the content resolver, this also tells the app's database observer that the list
   * changed.
   */
  protected void notifyConversationListListeners() {
    context.getContentResolver().notifyChange(Uri.parse(CONVERSATION_LIST_URI), null);
    ApplicationDependencies.getDatabaseObserver().notifyConversationList();
  }

  protected void setNotifyConversationListeners(Cursor cursor, long threadId) {
    if (cursor != null) cursor.setNotificationUri(context.getContentResolver(), Uri.parse(CONVERSATION_URI + threadId));
  }

  protected void setNotifyConversationListListeners(Cursor cursor) {
    if (cursor != null) cursor.setNotificationUri(context.getContentResolver(), Uri.parse(CONVERSATION_LIST_URI));
  }

  /**
   * DatabaseFactory.reset calls this on every registered table after opening a new helper.
   */
  void reset(SQLCipherOpenHelper databaseHelper) {
    this.databaseHelper = databaseHelper;
  }
}
