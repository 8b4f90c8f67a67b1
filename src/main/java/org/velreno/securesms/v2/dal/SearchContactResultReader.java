/*
 * getCurrent builds a recipient from the current row's "number" column, read as a serialized
 * address. The reader holds the cursor, and close closes it.
 */
package org.velreno.securesms.v2.dal;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.io.Closeable;

import org.velreno.securesms.database.Address;
import org.velreno.securesms.recipients.Recipient;

/**
 * Reads the contacts of a contact search cursor (SearchContactResultCursorLoader's) as
 * recipients. Call getNext() before each getCurrent().
 */
public class SearchContactResultReader implements Closeable {

  private final Context context;
  private final Cursor  cursor;

  public SearchContactResultReader(@NonNull Context context, @NonNull Cursor cursor) {
    this.context = context;
    this.cursor  = cursor;
  }

  /**
   * Returns false once the cursor moves past the last row; getCurrent must not be called after
   * that.
   */
  public boolean getNext() {
    return cursor.moveToNext();
  }

  public @NonNull Recipient getCurrent() {
    // Throws if the cursor has no "number" column.
    String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
    return Recipient.from(context, Address.fromSerialized(number), true);
  }

  @Override
  public void close() {
    cursor.close();
  }
}
