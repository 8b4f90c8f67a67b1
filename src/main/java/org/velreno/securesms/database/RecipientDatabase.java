package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.libsignal.util.guava.Optional;

/**
 * The recipient_preferences table: the settings and directory details kept per address
 * ("recipient_ids"): name, mute, block, expiry timer, registration, profile and directory info.
 */
public class RecipientDatabase extends Database {

  public static final String TABLE_NAME = "recipient_preferences";

  public static final String CREATE_TABLE = "CREATE TABLE recipient_preferences (_id INTEGER PRIMARY KEY, " +
      "recipient_ids TEXT UNIQUE, block INTEGER DEFAULT 0, mute_until INTEGER DEFAULT 0, color TEXT DEFAULT NULL, " +
      "expire_messages INTEGER DEFAULT 0, registered INTEGER DEFAULT 0, system_display_name TEXT DEFAULT NULL, " +
      "system_contact_photo TEXT DEFAULT NULL, system_phone_label TEXT DEFAULT NULL, " +
      "system_phone_type INTEGER DEFAULT -1, system_contact_uri TEXT DEFAULT NULL, " +
      "signal_profile_name TEXT DEFAULT NULL, signal_profile_avatar TEXT DEFAULT NULL, " +
      "profile_previous_avatar TEXT DEFAULT NULL, profile_sharing_approval INTEGER DEFAULT 0, " +
      "notification_channel TEXT DEFAULT NULL, mention_setting INTEGER DEFAULT 0, user_ldap_info TEXT DEFAULT NULL, " +
      "user_about_info TEXT DEFAULT NULL, profile_thumbnail TEXT DEFAULT NULL, uuid TEXT DEFAULT NULL, " +
      "is_bot INTEGER DEFAULT 0, department TEXT DEFAULT NULL)";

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

  private void updateOrInsert(@NonNull Recipient recipient, @NonNull ContentValues values) {
    String[] args = new String[] {recipient.getAddress().serialize()};
    if (databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "recipient_ids = ?", args) < 1) {
      values.put("recipient_ids", recipient.getAddress().serialize());
      databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }
    Recipient.refresh(context, recipient.getAddress());
  }

  public Optional<RecipientSettings> getRecipientSettings(@NonNull Address address) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "recipient_ids = ?",
                                                                    new String[] {address.serialize()}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) return Optional.of(getRecipientSettings(cursor));
    }

    return Optional.absent();
  }

  /** The stored contacts whose name or number holds the text: their address and name. */
  public Cursor getQueryRecipientContacts(@NonNull String text) {
    String pattern = "%" + text + "%";
    return databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"recipient_ids", "system_display_name"},
                                                      "system_display_name LIKE ? OR recipient_ids LIKE ?",
                                                      new String[] {pattern, pattern}, null, null, null);
  }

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
                                 cursor.getInt(cursor.getColumnIndexOrThrow("is_bot")) == 1);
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

    RecipientSettings(boolean blocked, long muteUntil, int expireMessages, @NonNull RegisteredState registered,
                      @Nullable String systemDisplayName, @Nullable String profileName, @Nullable String profileAvatar,
                      @Nullable String userLdapInfo, @Nullable String userAboutInfo, @Nullable String profileThumbnail,
                      int mentionSetting, boolean bot)
    {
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
    }

    public boolean isBlocked() {
      return blocked;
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
  }
}
