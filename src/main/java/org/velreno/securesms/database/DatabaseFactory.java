/*
 * Keeps one factory per Application context. Its constructor opens the database helper with the
 * secret from DatabaseSecretProvider and builds each table on that shared helper, registering them
 * all in tables. The static getters go through getInstance, so they may build a factory first.
 * delete closes and removes the database file, and reset opens a new helper and hands it to every
 * registered table before closing the old one, so tables should not be used between a delete and
 * the following reset.
 */
package org.velreno.securesms.database;

import org.velreno.securesms.dependencies.ApplicationDependencies;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.velreno.securesms.crypto.DatabaseSecretProvider;
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.database.model.BroadcastDatabase;
import org.velreno.securesms.database.ptt.PTTChannelTable;

/**
 * Holds the one open main database and a table object of each kind on it; the static getters hand
 * out the tables.
 */
public class DatabaseFactory {

  private static final Object lock = new Object();

  /**
   * volatile lets the unsynchronized first check in getInstance see a fully built factory.
   */
  private static volatile DatabaseFactory instance;

  private final Context application;

  /**
   * Not final, because reset replaces it.
   */
  private SQLCipherOpenHelper databaseHelper;

  private final ThreadDatabase     thread;
  private final SmsDatabase        sms;
  private final MmsDatabase        mms;
  private final AttachmentDatabase attachments;
  private final RecipientDatabase  recipients;
  private final GroupDatabase      groups;
  private final IdentityDatabase   identities;
  private final Kw2SignedAccountTable kw2SignedAccounts;
  private final PTTChannelTable       pttChannels;
  private final ScheduledMessageTable scheduledMessages;
  private final MmsSmsDatabase        mmsSmsDatabase;
  private final MessageIndexDatabase  messageIndexes;
  private final MediaDatabase         media;
  private final PollDatabase          polls;
  private final StatusColorDatabase   statusColors;
  private final SessionDatabase       sessions;
  private final OneTimePreKeyDatabase preKeys;
  private final SignedPreKeyDatabase  signedPreKeys;
  private final ExamDatabase          exams;
  private final CallTable             calls;
  private final ChunkTable            chunks;
  private final GroupedMediaDatabase  groupedMedia;
  private final GroupReceiptDatabase  groupReceipts;
  private final DraftDatabase         drafts;
  private final PushDatabase          push;
  private final SearchDatabase        search;
  private final ExpiringMessagesTable expiringMessages;
  private final BroadcastDatabase     broadcasts;

  /**
   * Every table added through add is in this list, which is how reset reaches each one.
   */
  private final List<Database> tables = new ArrayList<>();

  /**
   * The tables of the running Application. A late caller holding an earlier Application (a thread
   * it left behind) gets that one's own tables and leaves the running one's in place, so no second
   * connection to the running database is ever opened.
   */
  public static DatabaseFactory getInstance(Context context) {
    Context application = context.getApplicationContext();
    // The check is repeated inside the lock so two threads racing here build and store only one
    // factory.
    if (instance == null || instance.application != application) {
      synchronized (lock) {
        if (instance == null || instance.application != application) {
          DatabaseFactory factory = new DatabaseFactory(application);
          // Example: the stored factory belongs to application A, which is also the running
          // Application, and a caller passes application B. B gets a fresh factory that is never
          // stored, so each such call builds another one, and A's factory stays in place. If B is
          // the running Application, or none is registered, the new factory replaces the stored
          // one.
          if (instance != null && ApplicationDependencies.getApplication() != null && ApplicationDependencies.getApplication() != application) {
            return factory;
          }
          instance = factory;
        }
      }
    }
    return instance;
  }

  public static ThreadDatabase getThreadDatabase(Context context) {
    // Like every getter, this goes through getInstance, so a caller whose Application differs from
    // the stored one may trigger a new factory.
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

  public static IdentityDatabase getIdentityDatabase(Context context) {
    return getInstance(context).identities;
  }

  public static Kw2SignedAccountTable getKw2SignedAccountTable(Context context) {
    return getInstance(context).kw2SignedAccounts;
  }

  public static PTTChannelTable getPttChannelTable(Context context) {
    return getInstance(context).pttChannels;
  }

  public static ScheduledMessageTable getScheduledTable(Context context) {
    return getInstance(context).scheduledMessages;
  }

  public static MmsSmsDatabase getMmsSmsDatabase(Context context) {
    return getInstance(context).mmsSmsDatabase;
  }

  public static MessageIndexDatabase getMessageIndexDatabase(Context context) {
    return getInstance(context).messageIndexes;
  }

  public static MediaDatabase getMediaDatabase(Context context) {
    return getInstance(context).media;
  }

  public static PollDatabase getPollDatabase(Context context) {
    return getInstance(context).polls;
  }

  public static StatusColorDatabase getStatusColorDatabase(Context context) {
    return getInstance(context).statusColors;
  }

  public static SessionDatabase getSessionDatabase(Context context) {
    return getInstance(context).sessions;
  }

  public static OneTimePreKeyDatabase getPreKeyDatabase(Context context) {
    return getInstance(context).preKeys;
  }

  public static SignedPreKeyDatabase getSignedPreKeyDatabase(Context context) {
    return getInstance(context).signedPreKeys;
  }

  public static ExamDatabase getExamDatabase(Context context) {
    return getInstance(context).exams;
  }

  public static CallTable getCallTable(Context context) {
    return getInstance(context).calls;
  }

  public static ChunkTable getChunkTable(Context context) {
    return getInstance(context).chunks;
  }

  public static GroupedMediaDatabase getGroupedMediaDatabase(Context context) {
    return getInstance(context).groupedMedia;
  }

  public static GroupReceiptDatabase getGroupReceiptDatabase(Context context) {
    return getInstance(context).groupReceipts;
  }

  public static DraftDatabase getDraftDatabase(Context context) {
    return getInstance(context).drafts;
  }

  public static PushDatabase getPushDatabase(Context context) {
    return getInstance(context).push;
  }

  public static SearchDatabase getSearchDatabase(Context context) {
    return getInstance(context).search;
  }

  public static ExpiringMessagesTable getExpiringMessagesTable(Context context) {
    return getInstance(context).expiringMessages;
  }

  public static BroadcastDatabase getBroadcastDatabase(Context context) {
    return getInstance(context).broadcasts;
  }

  public static SQLiteDatabase getWritableDatabase(Context context) {
    return getInstance(context).databaseHelper.getWritableDatabase();
  }

  /** The live connection to the main database, which the local snapshot checkpoints. */
  public static SQLiteDatabase getBackupDatabase(Context context) {
    return getInstance(context).databaseHelper.getReadableDatabase();
  }

  /**
   * getInstance passes the application context, so every table holds it rather than an activity.
   * The secret is fetched before the helper is built, and each table receives that same helper.
   */
  private DatabaseFactory(Context context) {
    this.application       = context;
    this.databaseHelper = new SQLCipherOpenHelper(context, new DatabaseSecretProvider(context).getOrCreateDatabaseSecret());
    this.thread            = add(new ThreadDatabase(context, databaseHelper));
    this.sms               = add(new SmsDatabase(context, databaseHelper));
    this.mms               = add(new MmsDatabase(context, databaseHelper));
    this.attachments       = add(new AttachmentDatabase(context, databaseHelper));
    this.recipients        = add(new RecipientDatabase(context, databaseHelper));
    this.groups            = add(new GroupDatabase(context, databaseHelper));
    this.identities        = add(new IdentityDatabase(context, databaseHelper));
    this.kw2SignedAccounts = add(new Kw2SignedAccountTable(context, databaseHelper));
    this.pttChannels       = add(new PTTChannelTable(context, databaseHelper));
    this.scheduledMessages = add(new ScheduledMessageTable(context, databaseHelper));
    this.mmsSmsDatabase    = add(new MmsSmsDatabase(context, databaseHelper));
    this.messageIndexes    = add(new MessageIndexDatabase(context, databaseHelper));
    this.media             = add(new MediaDatabase(context, databaseHelper));
    this.polls             = add(new PollDatabase(context, databaseHelper));
    this.statusColors      = add(new StatusColorDatabase(context, databaseHelper));
    this.sessions          = add(new SessionDatabase(context, databaseHelper));
    this.preKeys           = add(new OneTimePreKeyDatabase(context, databaseHelper));
    this.signedPreKeys     = add(new SignedPreKeyDatabase(context, databaseHelper));
    this.exams             = add(new ExamDatabase(context, databaseHelper));
    this.calls             = add(new CallTable(context, databaseHelper));
    this.chunks            = add(new ChunkTable(context, databaseHelper));
    this.groupedMedia      = add(new GroupedMediaDatabase(context, databaseHelper));
    this.groupReceipts     = add(new GroupReceiptDatabase(context, databaseHelper));
    this.drafts            = add(new DraftDatabase(context, databaseHelper));
    this.push              = add(new PushDatabase(context, databaseHelper));
    this.search            = add(new SearchDatabase(context, databaseHelper));
    this.expiringMessages  = add(new ExpiringMessagesTable(context, databaseHelper));
    this.broadcasts        = add(new BroadcastDatabase(context, databaseHelper));
  }

  /**
   * Returns its argument, so a field can be assigned and registered in one step.
   */
  private <T extends Database> T add(T table) {
    tables.add(table);
    return table;
  }

  /** Closes the main database and deletes its file; reset() opens a new empty one. */
  public void delete(Context context) {
    // This holds the lock so no reset or creation runs in between. The tables still hold the
    // closed helper until reset is called.
    synchronized (lock) {
      databaseHelper.close();
      context.deleteDatabase(SQLCipherOpenHelper.DATABASE_NAME);
    }
  }

  /** Opens the main database afresh (an empty one after delete) under every table. */
  public void reset(Context context) {
    synchronized (lock) {
      SQLCipherOpenHelper old = databaseHelper;
      // The new helper is built first, so every table can be moved onto it before the old one is
      // closed.
      databaseHelper = new SQLCipherOpenHelper(context.getApplicationContext(), new DatabaseSecretProvider(context).getOrCreateDatabaseSecret());

      for (Database table : tables) table.reset(databaseHelper);

      // Closing last means no table points at a closed helper once reset returns.
      old.close();
    }
  }
}
