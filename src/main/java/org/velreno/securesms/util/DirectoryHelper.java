/*
 * Brings the stored contacts and bots up to date with the service: which contacts have an account
 * (registered) and the name it gives them, and the bots the organisation offers (stored as
 * recipients marked is_bot, which the new chat screen's bot list reads).
 */
package org.velreno.securesms.util;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.RecipientDatabase;
import org.velreno.securesms.database.RecipientDatabase.RegisteredState;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.signalservice.internal.push.AccountInfo;
import org.whispersystems.signalservice.internal.push.BotInfo;
import org.whispersystems.signalservice.internal.push.NumbersList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DirectoryHelper {

  private DirectoryHelper() {}

  /** Asks the service about every stored contact (not groups, not bots) and stores whether each is registered. */
  public static void refreshDirectory(@NonNull Context context) throws IOException {
    RecipientDatabase recipientDatabase = DatabaseFactory.getRecipientDatabase(context);

    // Addresses of the stored bots, taken from the recipient_ids column, so that the contact loop
    // below can leave them out of the query to the service.
    Set<String> bots = new HashSet<>();
    try (Cursor cursor = recipientDatabase.getQueryBots("")) {
      while (cursor != null && cursor.moveToNext()) bots.add(cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids")));
    }

    List<String> numbers = new ArrayList<>();
    try (Cursor cursor = recipientDatabase.getQueryRecipientContacts("")) {
      // A null cursor skips the loop, leaving the set or list empty.
      while (cursor != null && cursor.moveToNext()) {
        String number = cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"));
        if (!bots.contains(number) && !Address.fromSerialized(number).isGroup()) numbers.add(number);
      }
    }

    // With no contacts left, the service is not asked and no registered state changes.
    if (numbers.isEmpty()) return;

    // Answers are indexed by number. If the service returns a number twice, the last entry wins.
    Map<String, AccountInfo> accounts = new HashMap<>();
    for (AccountInfo info : ApplicationDependencies.getSignalServiceAccountManager().getAccountInfoList(new NumbersList(numbers)).getAccountInfoList()) {
      accounts.put(info.getNumber(), info);
    }

    List<Address> active   = new ArrayList<>();
    List<Address> inactive = new ArrayList<>();
    // Any number missing from the answer counts as unregistered. Asking for A and B with only A
    // answered stores A as active and B as inactive, in one setRegistered call.
    for (String number : numbers) {
      if (accounts.containsKey(number)) active.add(Address.fromSerialized(number));
      else                              inactive.add(Address.fromSerialized(number));
    }
    recipientDatabase.setRegistered(active, inactive);

    // Names are written only for active contacts. A blank name leaves the stored display name as
    // it was.
    for (Address address : active) {
      String name = fullName(accounts.get(address.serialize()));
      if (!name.isEmpty()) recipientDatabase.setSystemDisplayName(Recipient.from(context, address, false), name);
    }
  }

  /** Asks the service about one recipient, stores and returns whether it is registered. */
  public static @NonNull RegisteredState refreshDirectoryFor(@NonNull Context context, @NonNull Recipient recipient) throws IOException {
    String number = recipient.getAddress().serialize();
    AccountInfo info = null;
    // Only an entry whose number equals the one asked for counts. An empty answer leaves info
    // null, which gives NOT_REGISTERED.
    for (AccountInfo account : ApplicationDependencies.getSignalServiceAccountManager().getAccountInfoList(new NumbersList(Collections.singletonList(number))).getAccountInfoList()) {
      if (number.equals(account.getNumber())) info = account;
    }

    RecipientDatabase recipientDatabase = DatabaseFactory.getRecipientDatabase(context);
    RegisteredState   state             = info != null ? RegisteredState.REGISTERED : RegisteredState.NOT_REGISTERED;
    recipientDatabase.setRegistered(recipient, state);

    // The display name is overwritten only for a registered recipient that has a non-blank name.
    if (info != null && !fullName(info).isEmpty()) recipientDatabase.setSystemDisplayName(recipient, fullName(info));
    return state;
  }

  /** Stores the bots the service lists as bot recipients, under the names it gives them. */
  public static void refreshBots(@NonNull Context context) throws IOException {
    List<BotInfo> bots = ApplicationDependencies.getSignalServiceAccountManager().getBotList();

    // All writes go through one bulk handle. The finally block calls finish even if a write throws
    // partway through the list.
    RecipientDatabase.BulkOperationsHandle handle = DatabaseFactory.getRecipientDatabase(context).getBulkOperator(false);
    try {
      for (BotInfo bot : bots) {
        // A bot without a number has no address to store under, so it is skipped.
        if (bot.getNumber() == null) continue;
        handle.setContactInfo(Address.fromSerialized(bot.getNumber()), bot.getName(), null, null, null, null,
                              null, null, null, null, true, null, null);
      }
    } finally {
      handle.finish(false);
    }
  }

  /**
   * Joins name and last name with a space, then trims. A null name with last name "Lee" gives "
   * Lee", which trims to "Lee". If both are null the result is "", and callers treat that as no
   * name.
   */
  private static @NonNull String fullName(@NonNull AccountInfo info) {
    StringBuilder name = new StringBuilder();
    if (info.getName() != null)     name.append(info.getName());
    if (info.getLastname() != null) name.append(' ').append(info.getLastname());
    return name.toString().trim();
  }
}
