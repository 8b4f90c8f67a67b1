package org.velreno.securesms.v2.dal;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.util.Collections;

import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel;

/**
 * Reads the rows of a thread list cursor (the conversation list's or a thread search's) as
 * ConversationListModel items. Call getNext() before each getCurrent().
 */
public class ConversationListReader implements Closeable {

  private final Context context;
  private final Cursor  cursor;

  public ConversationListReader(@NonNull Context context, @NonNull Cursor cursor) {
    this.context = context;
    this.cursor  = cursor;
  }

  /** Moves to the next row; false once past the last one. */
  public boolean getNext() {
    return cursor.moveToNext();
  }

  public @NonNull ConversationListModel getCurrent() {
    return ConversationListModel.fromCursor(context, cursor, Collections.emptyMap());
  }

  @Override
  public void close() {
    cursor.close();
  }
}
