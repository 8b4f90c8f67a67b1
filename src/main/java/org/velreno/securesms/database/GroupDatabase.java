package org.velreno.securesms.database;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.libsignal.util.guava.Optional;

/**
 * The groups table: one row per group or channel, keyed by its encoded id ("group_id"), with
 * title, members, admins, avatar, sender key and permissions.
 */
public class GroupDatabase extends Database {

  public static final String TABLE_NAME = "groups";

  public static final String CREATE_TABLE = "CREATE TABLE groups (_id INTEGER PRIMARY KEY, group_id TEXT UNIQUE, " +
      "title TEXT, members TEXT, admins TEXT, avatar BLOB, avatar_id INTEGER, timestamp INTEGER, " +
      "active INTEGER DEFAULT 1, key TEXT, is_v2 INTEGER DEFAULT 0, history_count INTEGER DEFAULT 0, " +
      "is_restricted INTEGER DEFAULT 0, permission TEXT, admin_permissions TEXT)";

  public static final String[] CREATE_INDEXS = {
      "CREATE UNIQUE INDEX IF NOT EXISTS group_id_index ON groups (group_id);"
  };

  public GroupDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  public Optional<GroupRecord> getGroup(String groupId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "group_id = ?",
                                                                    new String[] {groupId}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) return Optional.of(getGroupRecord(cursor));
    }

    return Optional.absent();
  }

  /** The active groups and channels the address is a member of. */
  public List<Recipient> commonGroups(String address) {
    List<Recipient> groups = new LinkedList<>();

    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "active = 1 AND members LIKE ?",
                                                                    new String[] {"%" + address + "%"}, null, null, "title ASC"))
    {
      while (cursor != null && cursor.moveToNext()) {
        GroupRecord record = getGroupRecord(cursor);
        if (record.getMembers().contains(Address.fromSerialized(address))) {
          groups.add(Recipient.from(context, Address.fromSerialized(record.getEncodedId()), true));
        }
      }
    }

    return groups;
  }

  GroupRecord getGroupRecord(@NonNull Cursor cursor) {
    return new GroupRecord(cursor.getString(cursor.getColumnIndexOrThrow("group_id")),
                           cursor.getString(cursor.getColumnIndexOrThrow("title")),
                           Address.fromSerializedList(valueOrEmpty(cursor, "members"), ','),
                           Address.fromSerializedList(valueOrEmpty(cursor, "admins"), ','),
                           cursor.getBlob(cursor.getColumnIndexOrThrow("avatar")),
                           cursor.getInt(cursor.getColumnIndexOrThrow("active")) == 1,
                           cursor.getString(cursor.getColumnIndexOrThrow("key")),
                           cursor.getInt(cursor.getColumnIndexOrThrow("is_v2")) == 1,
                           cursor.getInt(cursor.getColumnIndexOrThrow("history_count")),
                           cursor.getInt(cursor.getColumnIndexOrThrow("is_restricted")) == 1);
  }

  private static String valueOrEmpty(Cursor cursor, String column) {
    String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
    return value == null ? "" : value;
  }

  /** One group or channel row. */
  public static class GroupRecord {
    private final String        encodedId;
    private final String        title;
    private final List<Address> members;
    private final List<Address> admins;
    private final byte[]        avatar;
    private final boolean       active;
    private final String        key;
    private final boolean       v2;
    private final int           historyCount;
    private final boolean       restricted;

    GroupRecord(@NonNull String encodedId, @Nullable String title, @NonNull List<Address> members,
                @NonNull List<Address> admins, @Nullable byte[] avatar, boolean active, @Nullable String key,
                boolean v2, int historyCount, boolean restricted)
    {
      this.encodedId    = encodedId;
      this.title        = title;
      this.members      = members;
      this.admins       = admins;
      this.avatar       = avatar;
      this.active       = active;
      this.key          = key;
      this.v2           = v2;
      this.historyCount = historyCount;
      this.restricted   = restricted;
    }

    public String getEncodedId() {
      return encodedId;
    }

    public String getTitle() {
      return title;
    }

    public List<Address> getMembers() {
      return members;
    }

    public List<Address> getAdmins() {
      return admins;
    }

    public @Nullable byte[] getAvatar() {
      return avatar;
    }

    public boolean isActive() {
      return active;
    }

    public @Nullable String getKey() {
      return key;
    }

    public boolean isV2() {
      return v2;
    }

    public int getHistoryCount() {
      return historyCount;
    }

    public boolean isRestricted() {
      return restricted;
    }
  }
}
