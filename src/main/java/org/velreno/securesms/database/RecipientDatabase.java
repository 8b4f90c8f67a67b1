/*
 * Keeps one row of settings per serialized address and writes single columns of it with an
 * update-then-insert step, so a setter works whether or not the row exists yet. Setters that go
 * through the instance updateOrInsert or through setProfileColumn refresh the cached Recipient
 * after writing. The bulk paths write inside one transaction with the static updateOrInsert and
 * refresh only after that transaction ends. Reads map a row to RecipientSettings, and the name
 * searches and the notification-channel list hand back cursors, or a RecipientReader, that the
 * caller must close.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.sqlcipher.database.SQLiteDatabase;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.libsignal.util.guava.Optional;

import java.io.Closeable;
import java.util.LinkedList;
import java.util.List;

/**
 * The recipient_preferences table: the settings and directory details kept per address
 * ("recipient_ids"): name, mute, block, expiry timer, registration, profile and directory info.
 */
public class RecipientDatabase extends Database {

  public static final String TABLE_NAME = "recipient_preferences";

  /**
   * recipient_ids is UNIQUE, so each address has at most one row. The defaults (0, NULL, and -1
   * for system_phone_type) are what the other columns hold in a row made by inserting a single
   * column.
   */
  public static final String CREATE_TABLE = "CREATE TABLE recipient_preferences (_id INTEGER PRIMARY KEY, " +
      "recipient_ids TEXT UNIQUE, block INTEGER DEFAULT 0, mute_until INTEGER DEFAULT 0, color TEXT DEFAULT NULL, " +
      "expire_messages INTEGER DEFAULT 0, registered INTEGER DEFAULT 0, system_display_name TEXT DEFAULT NULL, " +
      "system_contact_photo TEXT DEFAULT NULL, system_phone_label TEXT DEFAULT NULL, " +
      "system_phone_type INTEGER DEFAULT -1, system_contact_uri TEXT DEFAULT NULL, " +
      "signal_profile_name TEXT DEFAULT NULL, signal_profile_avatar TEXT DEFAULT NULL, " +
      "profile_previous_avatar TEXT DEFAULT NULL, profile_sharing_approval INTEGER DEFAULT 0, " +
      "notification_channel TEXT DEFAULT NULL, mention_setting INTEGER DEFAULT 0, user_ldap_info TEXT DEFAULT NULL, " +
      "user_about_info TEXT DEFAULT NULL, profile_thumbnail TEXT DEFAULT NULL, uuid TEXT DEFAULT NULL, " +
      "is_bot INTEGER DEFAULT 0, department TEXT DEFAULT NULL, silent_overview INTEGER DEFAULT 0)";

  /**
   * id is the value stored in the registered column. fromId indexes values() by it, which works
   * only because the ids 0, 1 and 2 match the declaration order; an id outside that range throws
   * ArrayIndexOutOfBoundsException.
   */
  public enum RegisteredState {
    UNKNOWN(0), REGISTERED(1), NOT_REGISTERED(2);

    private final int id;

    RegisteredState(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }

    public static RegisteredState fromId(int id) {
      return values()[id];
    }
  }

  public RecipientDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /**
   * Writes only the registered column. A row is made for an address that has none, and the cached
   * Recipient is then refreshed.
   */
  public void setRegistered(@NonNull Recipient recipient, @NonNull RegisteredState registeredState) {
    ContentValues values = new ContentValues();
    values.put("registered", registeredState.getId());
    updateOrInsert(recipient, values);
  }

  /** Whether our profile is shared with the recipient (a group we are in). */
  public void setProfileSharing(@NonNull Recipient recipient, boolean enabled) {
    ContentValues values = new ContentValues();
    values.put("profile_sharing_approval", enabled ? 1 : 0);
    updateOrInsert(recipient, values);
  }

  public void setSystemDisplayName(@NonNull Recipient recipient, @Nullable String displayName) {
    ContentValues values = new ContentValues();
    values.put("system_display_name", displayName);
    updateOrInsert(recipient, values);
  }

  /**
   * Updates first and inserts only when no row matched. For example, the first setRegistered for a
   * new address updates 0 rows and then inserts a row holding recipient_ids and registered.
   * recipient_ids is added to the values only on the insert path, so an update never rewrites the
   * key. The refresh comes last so the cache reloads the value just written.
   */
  private void updateOrInsert(@NonNull Recipient recipient, @NonNull ContentValues values) {
    String[] args = new String[] {recipient.getAddress().serialize()};
    if (databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "recipient_ids = ?", args) < 1) {
      values.put("recipient_ids", recipient.getAddress().serialize());
      databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }
    Recipient.refresh(context, recipient.getAddress());
  }

  /**
   * Returns Optional.absent() when no row has the address; otherwise the first row, mapped by
   * getRecipientSettings(Cursor).
   */
  public Optional<RecipientSettings> getRecipientSettings(@NonNull Address address) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "recipient_ids = ?",
                                                                    new String[] {address.serialize()}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) return Optional.of(getRecipientSettings(cursor));
    }

    return Optional.absent();
  }

  /** The disappearing-message timer (seconds) set for the address; 0 when none. */
  public int getExpiration(@Nullable String address) {
    if (address == null) return 0;
    Optional<RecipientSettings> settings = getRecipientSettings(Address.fromSerialized(address));
    return settings.isPresent() ? settings.get().getExpireMessages() : 0;
  }

  /** The addresses of the blocked recipients. */
  public List<Address> getBlocked() {
    List<Address> blocked = new java.util.ArrayList<>();
    // block is compared with the string "1"; the column's INTEGER affinity turns it into the
    // number 1 for the comparison.
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"recipient_ids"}, "block = ?",
                                                                    new String[] {"1"}, null, null, null))
    {
      while (cursor != null && cursor.moveToNext()) blocked.add(Address.fromSerialized(cursor.getString(0)));
    }
    return blocked;
  }

  /** The stored contacts whose name or number holds the text: their address and name. */
  public Cursor getQueryRecipientContacts(@NonNull String text) {
    // There is no ESCAPE clause, so % and _ in the text act as LIKE wildcards. An empty text gives
    // "%%", which matches every row whose name or address is not null. The caller closes the
    // returned cursor.
    String pattern = "%" + text + "%";
    return databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"recipient_ids", "system_display_name"},
                                                      "system_display_name LIKE ? OR recipient_ids LIKE ?",
                                                      new String[] {pattern, pattern}, null, null, null);
  }

  /**
   * Columns are read by name, so the cursor must come from a query over all columns, as
   * getRecipientSettings(Address) makes with its null projection; a missing column throws
   * IllegalArgumentException. Flags stored as 0 or 1 are read back with == 1, and registered goes
   * through RegisteredState.fromId.
   */
  RecipientSettings getRecipientSettings(@NonNull Cursor cursor) {
    return new RecipientSettings(cursor.getInt(cursor.getColumnIndexOrThrow("block")) == 1,
                                 cursor.getLong(cursor.getColumnIndexOrThrow("mute_until")),
                                 cursor.getInt(cursor.getColumnIndexOrThrow("expire_messages")),
                                 RegisteredState.fromId(cursor.getInt(cursor.getColumnIndexOrThrow("registered"))),
                                 cursor.getString(cursor.getColumnIndexOrThrow("system_display_name")),
                                 cursor.getString(cursor.getColumnIndexOrThrow("signal_profile_name")),
                                 cursor.getString(cursor.getColumnIndexOrThrow("signal_profile_avatar")),
                                 cursor.getString(cursor.getColumnIndexOrThrow("user_ldap_info")),
                                 cursor.getString(cursor.getColumnIndexOrThrow("user_about_info")),
                                 cursor.getString(cursor.getColumnIndexOrThrow("profile_thumbnail")),
                                 cursor.getInt(cursor.getColumnIndexOrThrow("mention_setting")),
                                 cursor.getInt(cursor.getColumnIndexOrThrow("is_bot")) == 1,
                                 cursor.getInt(cursor.getColumnIndexOrThrow("silent_overview")),
                                 cursor.getString(cursor.getColumnIndexOrThrow("system_contact_uri")));
  }

  /** The stored bots whose name or address holds the text: their address and name. */
  public Cursor getQueryBots(@NonNull String text) {
    // is_bot = 1 is ANDed with the bracketed name-or-address match; without the brackets the OR
    // would let rows that are not bots through.
    String pattern = "%" + text + "%";
    return databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"recipient_ids", "system_display_name"},
                                                      "is_bot = 1 AND (system_display_name LIKE ? OR recipient_ids LIKE ?)",
                                                      new String[] {pattern, pattern}, null, null, null);
  }

  /** Marks the first addresses registered and the second not registered, making rows as needed. */
  public void setRegistered(@NonNull List<Address> activeAddresses, @NonNull List<Address> inactiveAddresses) {
    // All rows are written in one transaction. An exception skips setTransactionSuccessful, so
    // endTransaction rolls every row back and none of them changes.
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      for (Address address : activeAddresses)   updateOrInsert(db, address, registeredValues(RegisteredState.REGISTERED));
      for (Address address : inactiveAddresses) updateOrInsert(db, address, registeredValues(RegisteredState.NOT_REGISTERED));
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    // The cache refresh runs only after endTransaction, and it is never reached when the writes
    // threw.
    for (Address address : activeAddresses)   Recipient.refresh(context, address);
    for (Address address : inactiveAddresses) Recipient.refresh(context, address);
  }

  /**
   * Writes contact details in one transaction; finish() commits it and refreshes the recipients.
   * With clearSystemContactInfo, every stored name and contact detail is cleared first.
   */
  public BulkOperationsHandle getBulkOperator(boolean clearSystemContactInfo) {
    // The transaction opened here stays open across the handle's calls. finish() is the only place
    // that marks it successful and ends it, so each handle must be finished exactly once.
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    db.beginTransaction();

    if (clearSystemContactInfo) {
      ContentValues values = new ContentValues();
      values.putNull("system_display_name");
      values.putNull("system_contact_photo");
      values.putNull("system_phone_label");
      // -1 is the column's default, so a cleared row looks like one that was never given a phone
      // type.
      values.put("system_phone_type", -1);
      values.putNull("system_contact_uri");
      db.update(TABLE_NAME, values, null, null);
    }

    return new BulkOperationsHandle(db);
  }

  /** The recipients that have a notification channel of their own. */
  public RecipientReader getRecipientsWithNotificationChannels() {
    // The cursor is not closed here; it passes to the RecipientReader, and the reader's close()
    // closes it.
    Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"recipient_ids"},
                                                               "notification_channel IS NOT NULL", null, null, null, null);
    return new RecipientReader(context, cursor);
  }

  /** The storage id of the recipient's profile avatar; null when it has none. */
  public void setProfileAvatar(@NonNull Recipient recipient, @Nullable String profileAvatar) {
    setProfileColumn(recipient, "signal_profile_avatar", profileAvatar);
  }

  /** The storage id of the avatar the profile had before its latest change. */
  public void setProfilePreviousAvatar(@NonNull Recipient recipient, @Nullable String previousAvatar) {
    setProfileColumn(recipient, "profile_previous_avatar", previousAvatar);
  }

  /**
   * The static upsert does not refresh, so the refresh follows it here.
   */
  private void setProfileColumn(@NonNull Recipient recipient, @NonNull String column, @Nullable String value) {
    ContentValues values = new ContentValues();
    values.put(column, value);
    updateOrInsert(databaseHelper.getWritableDatabase(), recipient.getAddress(), values);
    Recipient.refresh(context, recipient.getAddress());
  }

  /** The id of the recipient's own notification channel, null when it has none. */
  public @Nullable String getNotificationChannel(@NonNull Address address) {
    // Returns null both when the address has no row and when its notification_channel is NULL.
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"notification_channel"}, "recipient_ids = ?",
                                                                    new String[] {address.serialize()}, null, null, null))
    {
      return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
    }
  }

  /**
   * Builds a fresh ContentValues on each call, so each upsert in the bulk setRegistered gets its
   * own.
   */
  private static ContentValues registeredValues(@NonNull RegisteredState state) {
    ContentValues values = new ContentValues();
    values.put("registered", state.getId());
    return values;
  }

  /**
   * Does the same update-then-insert as the instance method, with two differences. The insert uses
   * a copy of values, so the caller's ContentValues never gains recipient_ids. Nothing is
   * refreshed, so callers inside a transaction refresh after it ends.
   */
  private static void updateOrInsert(@NonNull SQLiteDatabase db, @NonNull Address address, @NonNull ContentValues values) {
    if (db.update(TABLE_NAME, values, "recipient_ids = ?", new String[] {address.serialize()}) < 1) {
      ContentValues insert = new ContentValues(values);
      insert.put("recipient_ids", address.serialize());
      db.insert(TABLE_NAME, null, insert);
    }
  }

  /** Contact writes inside one transaction; finish() ends it. */
  public class BulkOperationsHandle {

    private final SQLiteDatabase db;
    /**
     * Every address written, in order and with repeats, so finish() can refresh each one after the
     * commit.
     */
    private final List<Address>  written = new LinkedList<>();

    BulkOperationsHandle(@NonNull SQLiteDatabase db) {
      this.db = db;
    }

    /** A null profile name or department leaves the stored one; the other values are written as given. */
    public void setContactInfo(@NonNull Address address, @Nullable String displayName, @Nullable String photoUri,
                               @Nullable String label, @Nullable Integer phoneType, @Nullable String contactUri,
                               @Nullable String ldapInfo, @Nullable String profileName, @Nullable String profileThumbnail,
                               @Nullable String uuid, boolean isBot, @Nullable String aboutInfo, @Nullable String department)
    {
      ContentValues values = new ContentValues();
      values.put("system_display_name", displayName);
      values.put("system_contact_photo", photoUri);
      values.put("system_phone_label", label);
      // A null phoneType is stored as -1, the column default.
      values.put("system_phone_type", phoneType != null ? phoneType : -1);
      values.put("system_contact_uri", contactUri);
      values.put("user_ldap_info", ldapInfo);
      values.put("profile_thumbnail", profileThumbnail);
      values.put("uuid", uuid);
      values.put("is_bot", isBot ? 1 : 0);
      values.put("user_about_info", aboutInfo);
      if (profileName != null) values.put("signal_profile_name", profileName);
      if (department != null)  values.put("department", department);

      updateOrInsert(db, address, values);
      written.add(address);
    }

    /** Commits the writes and refreshes their recipients; with notifyListeners the conversation list reloads too. */
    public void finish(boolean notifyListeners) {
      // The commit comes before the refreshes so that the reloaded recipients see the new rows.
      db.setTransactionSuccessful();
      db.endTransaction();

      for (Address address : written) Recipient.refresh(context, address);
      if (notifyListeners) notifyConversationListListeners();
    }
  }

  /** Recipients read from a cursor of recipient_ids; getNext() gives null at the end. */
  public static class RecipientReader implements Closeable {

    private final Context context;
    private final Cursor  cursor;

    RecipientReader(@NonNull Context context, @NonNull Cursor cursor) {
      this.context = context;
      this.cursor  = cursor;
    }

    /**
     * recipient_ids is read by name, so the reader's cursor must include that column. The cursor
     * is advanced before reading, so the first call gives the first row.
     */
    public @Nullable Recipient getNext() {
      if (!cursor.moveToNext()) return null;
      return Recipient.from(context, Address.fromSerialized(cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"))), false);
    }

    @Override
    public void close() {
      cursor.close();
    }
  }

  /** One stored row of settings. */
  public static class RecipientSettings {
    private final boolean         blocked;
    private final long            muteUntil;
    private final int             expireMessages;
    private final RegisteredState registered;
    private final String          systemDisplayName;
    private final String          profileName;
    private final String          profileAvatar;
    private final String          userLdapInfo;
    private final String          userAboutInfo;
    private final String          profileThumbnail;
    private final int             mentionSetting;
    private final boolean         bot;
    private final int             silentOverView;
    private final String          systemContactUri;

    RecipientSettings(boolean blocked, long muteUntil, int expireMessages, @NonNull RegisteredState registered,
                      @Nullable String systemDisplayName, @Nullable String profileName, @Nullable String profileAvatar,
                      @Nullable String userLdapInfo, @Nullable String userAboutInfo, @Nullable String profileThumbnail,
                      int mentionSetting, boolean bot, int silentOverView, @Nullable String systemContactUri)
    {
      this.systemContactUri  = systemContactUri;
      this.blocked           = blocked;
      this.muteUntil         = muteUntil;
      this.expireMessages    = expireMessages;
      this.registered        = registered;
      this.systemDisplayName = systemDisplayName;
      this.profileName       = profileName;
      this.profileAvatar     = profileAvatar;
      this.userLdapInfo      = userLdapInfo;
      this.userAboutInfo     = userAboutInfo;
      this.profileThumbnail  = profileThumbnail;
      this.mentionSetting    = mentionSetting;
      this.bot               = bot;
      this.silentOverView    = silentOverView;
    }

    public boolean isBlocked() {
      return blocked;
    }

    public @Nullable String getSystemContactUri() {
      return systemContactUri;
    }

    public long getMuteUntil() {
      return muteUntil;
    }

    public int getExpireMessages() {
      return expireMessages;
    }

    public RegisteredState getRegistered() {
      return registered;
    }

    public @Nullable String getSystemDisplayName() {
      return systemDisplayName;
    }

    public @Nullable String getProfileName() {
      return profileName;
    }

    public @Nullable String getProfileAvatar() {
      return profileAvatar;
    }

    public @Nullable String getUserLdapInfo() {
      return userLdapInfo;
    }

    public @Nullable String getUserAboutInfo() {
      return userAboutInfo;
    }

    public @Nullable String getProfileThumbnail() {
      return profileThumbnail;
    }

    public int getMentionSetting() {
      return mentionSetting;
    }

    public boolean isBot() {
      return bot;
    }

    /** 1 when the mute only silences the notifications, 0 when it holds them back. */
    public int getSilentOverView() {
      return silentOverView;
    }
  }

  /** Whether a mention notifies while the conversation is muted. */
  public enum MentionSetting {
    /**
     * Follows the same id-by-ordinal rule as RegisteredState: fromId(0) is ALWAYS_NOTIFY,
     * fromId(1) is DO_NOT_NOTIFY, and any other id throws.
     */
    ALWAYS_NOTIFY(0), DO_NOT_NOTIFY(1);

    private final int id;

    MentionSetting(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }

    public static MentionSetting fromId(int id) {
      return values()[id];
    }
  }

  /**
   * Mutes the recipient until the time (0 unmutes); silentOverView 1 makes the mute only silence
   * its notifications. The row is made when the recipient has none.
   */
  public void setMuted(@NonNull Recipient recipient, long until, int silentOverView) {
    // Does an inline update-then-insert of the two mute columns, like updateOrInsert but without
    // Recipient.refresh.
    android.content.ContentValues values = new android.content.ContentValues();
    values.put("mute_until", until);
    values.put("silent_overview", silentOverView);
    // args[0] is reused as recipient_ids when no row matched and one is inserted.
    String[] args = new String[] {recipient.getAddress().serialize()};
    if (databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "recipient_ids = ?", args) < 1) {
      values.put("recipient_ids", args[0]);
      databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }
    // Only this Recipient instance has its in-memory mute state set; no cache refresh is
    // requested.
    recipient.setMuted(until, silentOverView);
  }
}
