/*
 * Opens the app's encrypted SQLCipher database and builds its whole schema the first time the file
 * is created. The constructor hands SQLCipher the file name, schema version, a connection hook and
 * an error handler, and keeps the secret that keys every open. onCreate first creates tables from
 * each table class's CREATE_TABLE constant or statement array, then from a set of literal CREATE
 * TABLE statements, and last runs each class's index statements. Index creation has to follow
 * table creation, because an index cannot be built on a table that does not exist yet.
 */
package org.velreno.securesms.database.helpers;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.velreno.securesms.crypto.DatabaseSecret;
import org.velreno.securesms.database.CallTable;
import org.velreno.securesms.database.ChunkTable;
import org.velreno.securesms.database.DraftDatabase;
import org.velreno.securesms.database.ExamDatabase;
import org.velreno.securesms.database.ExpiringMessagesTable;
import org.velreno.securesms.database.GroupDatabase;
import org.velreno.securesms.database.GroupReceiptDatabase;
import org.velreno.securesms.database.GroupedMediaDatabase;
import org.velreno.securesms.database.IdentityDatabase;
import org.velreno.securesms.database.MessageIndexDatabase;
import org.velreno.securesms.database.MmsDatabase;
import org.velreno.securesms.database.OneTimePreKeyDatabase;
import org.velreno.securesms.database.PollDatabase;
import org.velreno.securesms.database.PushDatabase;
import org.velreno.securesms.database.AttachmentDatabase;
import org.velreno.securesms.database.RecipientDatabase;
import org.velreno.securesms.database.ScheduledMessageTable;
import org.velreno.securesms.database.SessionDatabase;
import org.velreno.securesms.database.SignedPreKeyDatabase;
import org.velreno.securesms.database.SmsDatabase;
import org.velreno.securesms.database.SqlCipherDatabaseHook;
import org.velreno.securesms.database.ThreadDatabase;
import org.velreno.securesms.database.model.BroadcastDatabase;
import org.velreno.securesms.database.ptt.PTTChannelTable;

/**
 * Opens the app's main encrypted database ("signal.db") and creates every table and index in it.
 */
public class SQLCipherOpenHelper extends SQLiteOpenHelper {

  public static final String DATABASE_NAME    = "signal.db";
  /**
   * SQLiteOpenHelper compares this number with the version stored in the file. A new file gets
   * onCreate; a file stored at a lower version gets onUpgrade with the old and new numbers.
   */
  private static final int   DATABASE_VERSION = 1;

  /**
   * Held for the helper's lifetime; both public getters turn it into the passphrase string on
   * every call.
   */
  private final DatabaseSecret databaseSecret;

  public SQLCipherOpenHelper(Context context, DatabaseSecret databaseSecret) {
    // SQLCipher calls the hook around keying each new connection, and calls the error handler when
    // it finds the file corrupt.
    super(context, DATABASE_NAME, null, DATABASE_VERSION, new SqlCipherDatabaseHook(),
          new SnapshotDatabaseErrorHandler(context, DATABASE_NAME));
    this.databaseSecret = databaseSecret;
  }

  /**
   * SQLiteOpenHelper runs this inside one transaction on a brand-new file. If any statement
   * throws, the whole creation rolls back and is tried again on the next open.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(SmsDatabase.CREATE_TABLE);
    db.execSQL(MmsDatabase.CREATE_TABLE);
    db.execSQL(AttachmentDatabase.CREATE_TABLE);
    db.execSQL(ThreadDatabase.CREATE_TABLE);
    db.execSQL(RecipientDatabase.CREATE_TABLE);
    db.execSQL(GroupDatabase.CREATE_TABLE);
    db.execSQL(IdentityDatabase.CREATE_TABLE);
    db.execSQL(SessionDatabase.CREATE_TABLE);
    db.execSQL(OneTimePreKeyDatabase.CREATE_TABLE);
    db.execSQL(SignedPreKeyDatabase.CREATE_TABLE);
    db.execSQL(CallTable.CREATE_TABLE);
    db.execSQL(ChunkTable.CREATE_TABLE);
    db.execSQL(GroupedMediaDatabase.CREATE_TABLE);
    db.execSQL(GroupReceiptDatabase.CREATE_TABLE);
    db.execSQL(DraftDatabase.CREATE_TABLE);
    db.execSQL(PushDatabase.CREATE_TABLE);
    db.execSQL(ExpiringMessagesTable.CREATE_TABLE);
    // This class supplies an array of table statements rather than a single string, so it goes
    // through executeStatements.
    executeStatements(db, ExamDatabase.CREATE_TABLES);

    // The tables of the first-commit table classes
    db.execSQL("CREATE TABLE polls (_id INTEGER PRIMARY KEY, poll_mms_id INTEGER, uuid TEXT, poll_address TEXT, " +
               "question TEXT, options TEXT, is_multi_select_enable INTEGER DEFAULT 0, poll_timestamp INTEGER, " +
               "poll_history_count INTEGER DEFAULT 0, is_task INTEGER DEFAULT 0, assigned_addresses TEXT, " +
               "due_date INTEGER DEFAULT 0, task_description TEXT, onlyone INTEGER DEFAULT 0)");
    db.execSQL("CREATE TABLE scheduled_message (_id INTEGER PRIMARY KEY, uuid TEXT UNIQUE, destination TEXT, " +
               "body TEXT, scheduled_time INTEGER)");
    // The ON CONFLICT REPLACE clause makes a second insert with the same destination, device_id,
    // message_index and is_incoming delete the earlier row and keep the new one, rather than fail.
    // For example, a second index 7 from device 1 of one destination replaces the first.
    db.execSQL("CREATE TABLE message_indexes (_id INTEGER PRIMARY KEY, sent_timestamp INTEGER, destination TEXT, " +
               "device_id INTEGER, message_index INTEGER, is_incoming INTEGER, index_envelope_type INTEGER, " +
               "UNIQUE (destination, device_id, message_index, is_incoming) ON CONFLICT REPLACE)");
    db.execSQL("CREATE TABLE broadcast (_id INTEGER PRIMARY KEY, broadcast_id TEXT UNIQUE, title TEXT, members TEXT, " +
               "timestamp INTEGER)");
    db.execSQL("CREATE TABLE ptt (_id INTEGER PRIMARY KEY, channel_id TEXT UNIQUE, title TEXT, key TEXT, " +
               "last_active_timestamp INTEGER DEFAULT 0, is_muted INTEGER DEFAULT 0, is_active INTEGER DEFAULT 1, " +
               "ptt_channel_members TEXT, ptt_channel_admins TEXT, is_pinned INTEGER DEFAULT 0)");
    db.execSQL("CREATE TABLE status_color (id TEXT PRIMARY KEY, color TEXT, languages TEXT)");
    db.execSQL("CREATE TABLE kw2_signed_accounts (number TEXT PRIMARY KEY, identity_key BLOB)");

    // Every table above exists by this point, so each index set may refer to any of them. The
    // statements in each array run in order.
    executeStatements(db, SmsDatabase.CREATE_INDEXS);
    executeStatements(db, MmsDatabase.CREATE_INDEXS);
    executeStatements(db, AttachmentDatabase.CREATE_INDEXS);
    executeStatements(db, ThreadDatabase.CREATE_INDEXS);
    executeStatements(db, GroupDatabase.CREATE_INDEXS);
    executeStatements(db, ScheduledMessageTable.CREATE_INDEXES);
    executeStatements(db, PTTChannelTable.CREATE_INDEXES);
    executeStatements(db, MessageIndexDatabase.CREATE_INDEXES);
    executeStatements(db, PollDatabase.CREATE_INDEXES);
    executeStatements(db, GroupReceiptDatabase.CREATE_INDEXES);
    executeStatements(db, BroadcastDatabase.CREATE_INDEXES);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Reads get the same writable handle, opened with the secret as the key; the no-argument getter
   * of the superclass is never used.
   */
  public SQLiteDatabase getReadableDatabase() {
    return getWritableDatabase(databaseSecret.asString());
  }

  public SQLiteDatabase getWritableDatabase() {
    return getWritableDatabase(databaseSecret.asString());
  }

  /**
   * Stops at the first statement that throws. The exception then escapes, and inside onCreate that
   * rolls back everything created so far.
   */
  private void executeStatements(SQLiteDatabase db, String[] statements) {
    for (String statement : statements) db.execSQL(statement);
  }
}
