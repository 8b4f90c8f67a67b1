/*
 * Reads and writes the groups table and turns its rows into GroupRecord values. Members and admins
 * are stored as comma-separated serialized addresses, which getGroupRecord splits back into
 * Address lists. Permissions and per-admin permissions are stored as JSON text written by toJson
 * and parsed by the GroupRecord getters on each call. Every column write except create and
 * removeGroup goes through the private update; update, create and removeGroup all refresh the
 * group's cached Recipient and notify conversation-list listeners after the change. Methods taking
 * a nullable SQLiteDatabase write through it when given one, and through the helper's writable
 * database otherwise.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreno.securesms.backup.BackupProto;
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.GroupUtil;
import org.velreno.securesms.util.JsonUtils;
import org.velreno.securesms.util.TextSecurePreferences;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.internal.push.AdminPermission;
import org.whispersystems.signalservice.internal.push.AdminPermissions;
import org.whispersystems.signalservice.internal.push.GroupPermission;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The groups table: one row per group or channel, keyed by its encoded id ("group_id"), with
 * title, members, admins, avatar, sender key and permissions.
 */
public class GroupDatabase extends Database {

  public static final String TABLE_NAME = "groups";

  /**
   * group_id is UNIQUE, which is what lets create replace an existing row. active defaults to 1
   * and the flag and count columns default to 0; avatar_id, permission and admin_permissions start
   * null.
   */
  public static final String CREATE_TABLE = "CREATE TABLE groups (_id INTEGER PRIMARY KEY, group_id TEXT UNIQUE, " +
      "title TEXT, members TEXT, admins TEXT, avatar BLOB, avatar_id INTEGER, timestamp INTEGER, " +
      "active INTEGER DEFAULT 1, key TEXT, is_v2 INTEGER DEFAULT 0, history_count INTEGER DEFAULT 0, " +
      "is_restricted INTEGER DEFAULT 0, permission TEXT, admin_permissions TEXT)";

  /**
   * IF NOT EXISTS lets this statement run on a database that already has the index.
   */
  public static final String[] CREATE_INDEXS = {
      "CREATE UNIQUE INDEX IF NOT EXISTS group_id_index ON groups (group_id);"
  };

  public GroupDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /**
   * group_id is UNIQUE, so the first row is the only one; the result is absent when no row has
   * this id.
   */
  public Optional<GroupRecord> getGroup(String groupId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "group_id = ?",
                                                                    new String[] {groupId}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) return Optional.of(getGroupRecord(cursor));
    }

    return Optional.absent();
  }

  /** Every stored group and channel; the caller closes the reader. */
  public Reader getGroups() {
    // The cursor is handed to the Reader unread and stays open until Reader.close is called.
    return new Reader(databaseHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null));
  }

  /** Group records read from a cursor; getNext() gives null at the end. */
  public class Reader implements java.io.Closeable {
    private final Cursor cursor;

    Reader(Cursor cursor) {
      this.cursor = cursor;
    }

    /**
     * Each call moves the cursor one row ahead. After the last row, or with a null cursor, it
     * returns null, and further calls keep returning null.
     */
    public @Nullable GroupRecord getNext() {
      return cursor != null && cursor.moveToNext() ? getGroupRecord(cursor) : null;
    }

    @Override
    public void close() {
      if (cursor != null) cursor.close();
    }
  }

  /** The active groups and channels the address is a member of. */
  public List<Recipient> commonGroups(String address) {
    List<Recipient> groups = new LinkedList<>();

    // The LIKE pattern only narrows the scan to active rows whose members text contains the
    // address anywhere. That can also match a longer address that holds it as a substring. Results
    // are sorted by title.
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "active = 1 AND members LIKE ?",
                                                                    new String[] {"%" + address + "%"}, null, null, "title ASC"))
    {
      while (cursor != null && cursor.moveToNext()) {
        GroupRecord record = getGroupRecord(cursor);
        // The exact membership test drops those substring hits. For example, for "+1555", a row
        // whose members hold only "+15550" passes the LIKE but fails here.
        if (record.getMembers().contains(Address.fromSerialized(address))) {
          groups.add(Recipient.from(context, Address.fromSerialized(record.getEncodedId()), true));
        }
      }
    }

    return groups;
  }

  /** The active groups and channels whose title holds the text: their group_id and title. */
  public Cursor getQueryGroups(@NonNull String text) {
    // Returns the live cursor, which the caller must close; only group_id and title are selected,
    // sorted by title.
    return databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"group_id", "title"}, "active = 1 AND title LIKE ?",
                                                      new String[] {"%" + text + "%"}, null, null, "title ASC");
  }

  /** A group or channel we have no row for. */
  public boolean isUnknownGroup(String groupId) {
    // Costs a full getGroup read; a row with active = 0 still counts as known.
    return !getGroup(groupId).isPresent();
  }

  /** Sixteen random bytes for a new group's id. */
  public byte[] allocateGroupId() {
    // The bytes are only returned; this method writes no row.
    byte[] groupId = new byte[16];
    new SecureRandom().nextBytes(groupId);
    return groupId;
  }

  /**
   * Inserts the row as active, stamped with the current time; both address lists are written
   * comma-separated.
   */
  public void create(@NonNull String groupId, @Nullable String title, @NonNull List<Address> admins, @NonNull List<Address> members,
                     @Nullable byte[] avatar, @Nullable String relay, @Nullable String key, boolean v2, int historyCount,
                     boolean restricted)
  {
    ContentValues values = new ContentValues();
    values.put("group_id", groupId);
    values.put("title", title);
    values.put("members", Address.toSerializedList(members, ','));
    values.put("admins", Address.toSerializedList(admins, ','));
    values.put("avatar", avatar);
    values.put("timestamp", System.currentTimeMillis());
    values.put("active", 1);
    values.put("key", key);
    values.put("is_v2", v2 ? 1 : 0);
    values.put("history_count", historyCount);
    values.put("is_restricted", restricted ? 1 : 0);

    // Because group_id is UNIQUE, CONFLICT_REPLACE deletes an existing row for this id and inserts
    // the new one. Columns not set here (avatar_id, permission, admin_permissions) therefore come
    // back null instead of keeping their earlier values.
    databaseHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    // After the write, the group's cached Recipient is refreshed and conversation-list listeners
    // are told, the same as update does for the setters.
    Recipient.refresh(context, Address.fromSerialized(groupId));
    notifyConversationListListeners();
  }

  public void updateTitle(@Nullable SQLiteDatabase database, String groupId, @Nullable String title) {
    ContentValues values = new ContentValues();
    values.put("title", title);
    update(database, groupId, values);
  }

  public void updateAvatar(String groupId, @Nullable byte[] avatar) {
    ContentValues values = new ContentValues();
    values.put("avatar", avatar);
    // avatar_id is the Arrays.hashCode of the bytes, widened to long, or 0 with no avatar. Two
    // avatars with different hashes therefore get different ids, and clearing the avatar resets
    // the id to 0.
    values.put("avatar_id", avatar != null ? (long) java.util.Arrays.hashCode(avatar) : 0);
    update(null, groupId, values);
  }

  /**
   * Both lists are rewritten whole, so callers pass the complete new lists, not just the changes.
   */
  public void updateAdminAndMembers(@Nullable SQLiteDatabase database, String groupId, List<Address> admins, List<Address> members) {
    ContentValues values = new ContentValues();
    values.put("admins", Address.toSerializedList(admins, ','));
    values.put("members", Address.toSerializedList(members, ','));
    update(database, groupId, values);
  }

  public void setHistoryCount(@Nullable SQLiteDatabase database, String groupId, int historyCount) {
    ContentValues values = new ContentValues();
    values.put("history_count", historyCount);
    update(database, groupId, values);
  }

  public void setKey(@Nullable SQLiteDatabase database, String groupId, @Nullable String key) {
    ContentValues values = new ContentValues();
    values.put("key", key);
    update(database, groupId, values);
  }

  /**
   * Deactivating keeps the row; commonGroups and getQueryGroups skip rows whose active is 0.
   */
  public void setActive(String groupId, boolean active) {
    ContentValues values = new ContentValues();
    values.put("active", active ? 1 : 0);
    update(null, groupId, values);
  }

  /** What members may do in the group, stored as JSON. */
  public void setPermission(@Nullable SQLiteDatabase database, String groupId, @Nullable GroupPermission permission) {
    ContentValues values = new ContentValues();
    // A null permission stores SQL NULL, which GroupRecord.getPermission reads back as the default
    // GroupPermission.
    values.put("permission", toJson(permission));
    update(database, groupId, values);
  }

  /** The permission JSON a backup carries, stored as it is. */
  public void setPermission(@Nullable SQLiteDatabase database, String groupId, @Nullable String permission) {
    // The string is stored without parsing, so a malformed value fails only later, in
    // GroupRecord.getPermission, as an AssertionError.
    ContentValues values = new ContentValues();
    values.put("permission", permission);
    update(database, groupId, values);
  }

  /** A backup's admin permissions, stored by address like the map below. */
  public void setRestrictedGroupPermission(@Nullable SQLiteDatabase database, String groupId,
                                           @NonNull List<BackupProto.Backup.Permission> adminPermissions)
  {
    // LinkedHashMap keeps the backup's order. When a number repeats, it keeps its first position
    // but its last permission.
    Map<String, GroupPermission> byAddress = new LinkedHashMap<>();
    for (BackupProto.Backup.Permission permission : adminPermissions) {
      byAddress.put(permission.getNumber(), new GroupPermission(permission.getEditSettings(), permission.getSendMessage(),
                                                                permission.getAddMember(), permission.getCanManageAdmins()));
    }
    // An empty list stores null, so getAdminPermissions later returns null rather than an empty
    // AdminPermissions.
    setRestrictedGroupPermission(database, groupId, byAddress.isEmpty() ? null : byAddress);
  }

  /** What each admin may do in a restricted group, by address, stored as JSON. */
  public void setRestrictedGroupPermission(@Nullable SQLiteDatabase database, String groupId,
                                           @Nullable Map<String, GroupPermission> adminPermissions)
  {
    ContentValues values = new ContentValues();
    // The map is written as one JSON object keyed by address, the shape that getAdminPermissions
    // parses back.
    values.put("admin_permissions", toJson(adminPermissions));
    update(database, groupId, values);
  }

  /** Takes one member (and its admin right) out of the group's stored members. */
  public void remove(String groupId, Address member) {
    // Works on copies of the stored lists and writes them back; an unknown group is left alone.
    Optional<GroupRecord> record = getGroup(groupId);
    if (!record.isPresent()) return;
    List<Address> members = new ArrayList<>(record.get().getMembers());
    List<Address> admins  = new ArrayList<>(record.get().getAdmins());
    // List.remove(Object) drops only the first equal entry and does nothing when the member is
    // absent. Either way the write still happens and listeners are still notified.
    members.remove(member);
    admins.remove(member);
    updateAdminAndMembers(null, groupId, admins, members);
  }

  /** Removes a v2 group or channel and its conversation's recipient cache. */
  public void removeGroupV2(String groupId) {
    removeGroup(groupId);
  }

  public void removeGroupsV2(Collection<String> groupIds) {
    // Each id is removed separately, so listeners are notified once per group.
    for (String groupId : groupIds) removeGroup(groupId);
  }

  public void removeGroup(String groupId) {
    // Only the groups row is deleted. The refresh and notify run even when no row matched.
    databaseHelper.getWritableDatabase().delete(TABLE_NAME, "group_id = ?", new String[] {groupId});
    Recipient.refresh(context, Address.fromSerialized(groupId));
    notifyConversationListListeners();
  }

  /** The members, as recipients; ourselves only when asked. */
  public @NonNull List<Recipient> getGroupMembers(String groupId, boolean includeSelf) {
    Optional<GroupRecord> record = getGroup(groupId);
    // An unknown group gives an empty list rather than null.
    return record.isPresent() ? recipientsOf(record.get().getMembers(), includeSelf) : new LinkedList<>();
  }

  public @NonNull List<Recipient> getGroupAdmins(String groupId, boolean includeSelf) {
    Optional<GroupRecord> record = getGroup(groupId);
    return record.isPresent() ? recipientsOf(record.get().getAdmins(), includeSelf) : new LinkedList<>();
  }

  private List<Recipient> recipientsOf(List<Address> addresses, boolean includeSelf) {
    // Our own number from preferences is compared with each member's serialized form to leave
    // ourselves out.
    String          self       = TextSecurePreferences.getLocalNumber(context);
    List<Recipient> recipients = new LinkedList<>();

    for (Address address : addresses) {
      if (!includeSelf && address.serialize().equals(self)) continue;
      recipients.add(Recipient.from(context, address, false));
    }
    return recipients;
  }

  /**
   * Every setter ends here. It writes through the given database or the helper's, then refreshes
   * the group's Recipient and notifies listeners, even when no row had this group_id.
   */
  private void update(@Nullable SQLiteDatabase database, String groupId, ContentValues values) {
    SQLiteDatabase db = database != null ? database : databaseHelper.getWritableDatabase();
    db.update(TABLE_NAME, values, "group_id = ?", new String[] {groupId});
    Recipient.refresh(context, Address.fromSerialized(groupId));
    notifyConversationListListeners();
  }

  /**
   * Null stays null, so the column is cleared; a serialization failure is treated as impossible
   * and rethrown as AssertionError.
   */
  private static @Nullable String toJson(@Nullable Object value) {
    try {
      return value != null ? JsonUtils.toJson(value) : null;
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Maps the row the cursor currently stands on, so the caller must have moved it onto a row
   * first.
   */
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
                           cursor.getInt(cursor.getColumnIndexOrThrow("is_restricted")) == 1,
                           cursor.getString(cursor.getColumnIndexOrThrow("permission")),
                           cursor.getString(cursor.getColumnIndexOrThrow("admin_permissions")));
  }

  /**
   * A SQL NULL becomes "", so the list parser is never handed null for an empty members or admins
   * column.
   */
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
    private final String        permission;
    private final String        adminPermissions;

    GroupRecord(@NonNull String encodedId, @Nullable String title, @NonNull List<Address> members,
                @NonNull List<Address> admins, @Nullable byte[] avatar, boolean active, @Nullable String key,
                boolean v2, int historyCount, boolean restricted, @Nullable String permission,
                @Nullable String adminPermissions)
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
      this.permission       = permission;
      this.adminPermissions = adminPermissions;
    }

    /** The group's id bytes, decoded from its encoded id. */
    public byte[] getId() {
      try {
        return GroupUtil.getDecodedId(encodedId);
      } catch (IOException e) {
        throw new AssertionError(e);
      }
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

    /** What members may do; a group with none stored has the defaults. */
    public @NonNull GroupPermission getPermission() {
      try {
        // Parsed anew on each call; unreadable JSON becomes an AssertionError.
        return permission != null ? JsonUtils.fromJson(permission, GroupPermission.class) : new GroupPermission();
      } catch (IOException e) {
        throw new AssertionError(e);
      }
    }

    /** Each admin's rights in a restricted group, or null when none are stored. */
    public @Nullable AdminPermissions getAdminPermissions() {
      if (adminPermissions == null) return null;
      try {
        // Each key of the stored object is an admin address, and its value is re-serialized and
        // parsed into a GroupPermission. For example, an object with keys "a" and "b" yields two
        // AdminPermission entries.
        JSONObject            byAddress   = new JSONObject(adminPermissions);
        List<AdminPermission> permissions = new LinkedList<>();
        for (Iterator<String> addresses = byAddress.keys(); addresses.hasNext(); ) {
          String address = addresses.next();
          permissions.add(new AdminPermission(address, JsonUtils.fromJson(byAddress.getJSONObject(address).toString(), GroupPermission.class)));
        }
        return new AdminPermissions(permissions);
      } catch (JSONException | IOException e) {
        throw new AssertionError(e);
      }
    }
  }
}
