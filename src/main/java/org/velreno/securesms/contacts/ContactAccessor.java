/*
 * Reads the phone's contacts: names and the numbers whose contact or stored name matches a search.
 */
package org.velreno.securesms.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.velreno.securesms.database.DatabaseFactory;

public class ContactAccessor {

  private static final ContactAccessor instance = new ContactAccessor();

  public static ContactAccessor getInstance() {
    return instance;
  }

  /** The display name of a contact, or null when the contact has none. */
  public @Nullable String getNameFromContact(@NonNull Context context, @NonNull Uri uri) {
    try (Cursor cursor = context.getContentResolver().query(uri, new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
      if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
    } catch (SecurityException e) {
      return null;
    }
    return null;
  }

  /**
   * The numbers of the phone contacts and of the app's stored contacts whose name or number holds
   * the filter; a filter that is itself a number is one of them.
   */
  public @NonNull List<String> getNumbersForThreadSearchFilter(@NonNull Context context, @NonNull String filter) {
    Set<String> numbers = new LinkedHashSet<>();

    try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                            new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
                                                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR " +
                                                            ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
                                                            new String[] {"%" + filter + "%", "%" + filter + "%"}, null))
    {
      while (cursor != null && cursor.moveToNext()) numbers.add(cursor.getString(0));
    } catch (SecurityException e) {
      // Without the contacts permission only the app's own contacts are searched.
    }

    try (Cursor cursor = DatabaseFactory.getRecipientDatabase(context).getQueryRecipientContacts(filter)) {
      while (cursor != null && cursor.moveToNext()) numbers.add(cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids")));
    }

    if (filter.matches("\\+?[0-9 ]+")) numbers.add(filter.replace(" ", ""));

    return new LinkedList<>(numbers);
  }
}
