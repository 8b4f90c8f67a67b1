/*
 * getCurrent turns the current row into one result. It carries the row's ids, body, received date
 * and order id, plus two recipients: the thread's recipient, fetched from the thread database, and
 * the recipient for the row's address. The reader holds the cursor, and close closes it.
 */
package org.velreno.securesms.v2.dal;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;

import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.v2.scenes.search.MessageResultModel;

/**
 * Reads the rows of a message search cursor (SearchDatabase's) as MessageResultModel items. Call
 * getNext() before each getCurrent().
 */
public class SearchMessageResultReader implements Closeable {

  private final Context context;
  private final Cursor  cursor;

  public SearchMessageResultReader(@NonNull Context context, @NonNull Cursor cursor) {
    this.context = context;
    this.cursor  = cursor;
  }

  public boolean getNext() {
    return cursor.moveToNext();
  }

  public @NonNull MessageResultModel getCurrent() {
    // getColumnIndexOrThrow throws if the cursor lacks the named column, so each of these columns
    // must be in the search query.
    long   threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
    String address  = cursor.getString(cursor.getColumnIndexOrThrow("address"));

    // The thread's recipient is fetched again for every row; nothing is cached by thread id. The
    // last argument is passed as null.
    return new MessageResultModel(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                                  threadId,
                                  DatabaseFactory.getThreadDatabase(context).getRecipientForThreadId(threadId),
                                  recipient(address),
                                  cursor.getString(cursor.getColumnIndexOrThrow("body")),
                                  cursor.getLong(cursor.getColumnIndexOrThrow("date_received")),
                                  cursor.getLong(cursor.getColumnIndexOrThrow("order_id")),
                                  null);
  }

  private @Nullable Recipient recipient(@Nullable String address) {
    // A null address column gives a null recipient, so Address.fromSerialized is only called with
    // a value.
    return address == null ? null : Recipient.from(context, Address.fromSerialized(address), true);
  }

  @Override
  public void close() {
    cursor.close();
  }
}
