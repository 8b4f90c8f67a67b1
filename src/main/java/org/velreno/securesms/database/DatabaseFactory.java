package org.velreno.securesms.database;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;

/**
 * Holds the one open main database and a table object of each kind on it; the static getters hand
 * out the tables.
 */
public class DatabaseFactory {

  private static final Object lock = new Object();

  private static volatile DatabaseFactory instance;

  private final Context application;

  private SQLCipherOpenHelper databaseHelper;

  private final ThreadDatabase     thread;
  private final SmsDatabase        sms;
  private final MmsDatabase        mms;
  private final AttachmentDatabase attachments;
  private final RecipientDatabase  recipients;
  private final GroupDatabase      groups;

  public static DatabaseFactory getInstance(Context context) {
    Context application = context.getApplicationContext();
    if (instance == null || instance.application != application) {
      synchronized (lock) {
        if (instance == null || instance.application != application) instance = new DatabaseFactory(application);
      }
    }
    return instance;
  }

  public static ThreadDatabase getThreadDatabase(Context context) {
    return getInstance(context).thread;
  }

  public static SmsDatabase getSmsDatabase(Context context) {
    return getInstance(context).sms;
  }

  public static MmsDatabase getMmsDatabase(Context context) {
    return getInstance(context).mms;
  }

  public static AttachmentDatabase getAttachmentDatabase(Context context) {
    return getInstance(context).attachments;
  }

  public static RecipientDatabase getRecipientDatabase(Context context) {
    return getInstance(context).recipients;
  }

  public static GroupDatabase getGroupDatabase(Context context) {
    return getInstance(context).groups;
  }

  public static SQLiteDatabase getWritableDatabase(Context context) {
    return getInstance(context).databaseHelper.getWritableDatabase();
  }

  /** The live connection to the main database, which the local snapshot checkpoints. */
  public static SQLiteDatabase getBackupDatabase(Context context) {
    return getInstance(context).databaseHelper.getReadableDatabase();
  }

  private DatabaseFactory(Context context) {
    this.application    = context;
    this.databaseHelper = new SQLCipherOpenHelper(context, null);
    this.thread         = new ThreadDatabase(context, databaseHelper);
    this.sms            = new SmsDatabase(context, databaseHelper);
    this.mms            = new MmsDatabase(context, databaseHelper);
    this.attachments    = new AttachmentDatabase(context, databaseHelper);
    this.recipients     = new RecipientDatabase(context, databaseHelper);
    this.groups         = new GroupDatabase(context, databaseHelper);
  }

  /** Closes the main database and deletes its file; reset() opens a new empty one. */
  public void delete(Context context) {
    synchronized (lock) {
      databaseHelper.close();
      context.deleteDatabase(SQLCipherOpenHelper.DATABASE_NAME);
    }
  }

  /** Opens the main database afresh (an empty one after delete) under every table. */
  public void reset(Context context) {
    synchronized (lock) {
      SQLCipherOpenHelper old = databaseHelper;
      databaseHelper = new SQLCipherOpenHelper(context.getApplicationContext(), null);

      thread.reset(databaseHelper);
      sms.reset(databaseHelper);
      mms.reset(databaseHelper);
      attachments.reset(databaseHelper);
      recipients.reset(databaseHelper);
      groups.reset(databaseHelper);

      old.close();
    }
  }
}
