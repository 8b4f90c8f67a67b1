/*
 * Keeps the blocklist in an encrypted SQLCipher file with two tables: urls, indexed by host, and
 * meta, which holds a single version row. A background thread seeds urls once from a bundled
 * asset, in batches, and writes version 0 only with the last batch. After that, applyDelta adds
 * and removes entries and stores a newer version. Seeding and deltas run under seedLock, while
 * readers get an empty result during seeding or before any version exists. cachedVersion spares
 * repeated meta reads, and delete closes the connections and drops both the file and the
 * singleton.
 */
package org.velreno.securesms.maliciouslink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import org.velreno.securesms.crypto.DatabaseSecret;
import org.velreno.securesms.crypto.DatabaseSecretProvider;
import org.velreno.securesms.database.SqlCipherDatabaseHook;
import org.velreno.securesms.logging.Log;

/**
 * Standalone SQLCipher database holding the dangerous-link blocklist.
 * Keyed with the secret from [DatabaseSecretProvider].
 *
 * Cached version: -2 means not yet read, -1 means not seeded, 0 or more is the stored version.
 */
public class MaliciousLinkDatabase extends SQLiteOpenHelper {

  private static final int    DATABASE_VERSION = 1;
  private static final String DATABASE_NAME    = "malicious_links.db";
  private static final String TABLE_URLS       = "urls";
  private static final String TABLE_META       = "meta";

  /**
   * It is volatile so that the unsynchronised first check in getInstance sees a fully built
   * object.
   */
  public static volatile MaliciousLinkDatabase instance;

  public final Context        context;
  public final DatabaseSecret databaseSecret;

  // Cached connections, reopened when closed.
  public SQLiteDatabase readableDb;
  public SQLiteDatabase writableDb;

  public final Object  seedLock      = new Object();
  public volatile long cachedVersion = -2L;
  /**
   * While this is true, getEntriesForHosts returns nothing, so lookups never run against a
   * half-filled table.
   */
  public volatile boolean seeding    = false;

  public MaliciousLinkDatabase(@NonNull Context context, @NonNull DatabaseSecret secret) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION, new SqlCipherDatabaseHook());
    this.context        = context.getApplicationContext();
    this.databaseSecret = secret;
  }

  public static MaliciousLinkDatabase getInstance(@NonNull Context context) {
    if (instance == null) {
      synchronized (MaliciousLinkDatabase.class) {
        // The second check inside the lock stops two racing threads from each creating an instance
        // and fetching the secret.
        if (instance == null) {
          Context appCtx = context.getApplicationContext();
          DatabaseSecret secret = new DatabaseSecretProvider(appCtx).getOrCreateDatabaseSecret();
          instance = new MaliciousLinkDatabase(appCtx, secret);
        }
      }
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE_META + " (key TEXT PRIMARY KEY, value TEXT)");
    // Because entry is the primary key, INSERT OR IGNORE turns a repeated entry into a no-op.
    db.execSQL("CREATE TABLE " + TABLE_URLS + " (entry TEXT PRIMARY KEY, host TEXT NOT NULL, path TEXT)");
    db.execSQL("CREATE INDEX urls_host_index ON " + TABLE_URLS + " (host)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // No migrations.
  }

  public final SQLiteDatabase getReadable() {
    if (readableDb == null || !readableDb.isOpen()) {
      // The connection is reopened whenever it is missing or closed, always keyed with the same
      // secret string.
      readableDb = getReadableDatabase(databaseSecret.asString());
    }
    return readableDb;
  }

  public final SQLiteDatabase getWritable() {
    if (writableDb == null || !writableDb.isOpen()) {
      writableDb = getWritableDatabase(databaseSecret.asString());
    }
    return writableDb;
  }

  public long getVersion() {
    long v = cachedVersion;
    if (v != -2L) return v;
    // Any read result is cached, including -1, so a "not seeded" state sticks until seedIfNeeded
    // resets the cache or a new version is set.
    return cachedVersion = readVersionFromDb();
  }

  public final long readVersionFromDb() {
    try (Cursor cursor = getReadable().query(TABLE_META,
        new String[]{"value"}, "key = ?", new String[]{"version"}, null, null, null)) {
      // The version is stored as text, so a non-numeric value throws NumberFormatException, which
      // is caught below and reported as -1.
      if (cursor.moveToFirst()) return Long.parseLong(cursor.getString(0));
    } catch (RuntimeException e) {
      Log.w(TAG, e);
    }
    return -1L;
  }

  public final void setVersion(@NonNull SQLiteDatabase db, long version) {
    ContentValues row = new ContentValues();
    row.put("key", "version");
    row.put("value", String.valueOf(version));
    // CONFLICT_REPLACE keeps exactly one "version" row and overwrites its value.
    db.insertWithOnConflict(TABLE_META, null, row, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public static void seedIfNeededAsync(@NonNull Context context) {
    MaliciousLinkDatabase current = instance;
    // The thread is skipped only when an instance already holds a known version of 0 or higher.
    // Otherwise seedIfNeeded makes the final decision.
    if (current != null && current.cachedVersion >= 0L) {
      return;
    }
    Context appCtx = context.getApplicationContext();
    new Thread(() -> {
      try {
        MaliciousLinkDatabase.getInstance(appCtx).seedIfNeeded();
      } catch (Throwable t) {
        // A failed seed leaves no version row, so a later call starts seeding again.
        Log.w(TAG, "Seed failed, will retry on next launch", t);
      }
    }, "malicious-link-seed").start();
  }

  /**
   * Wipes the urls table and re-inserts every entry from
   * {@code assets/dangerous-urls.txt} that parses as a {@link ParsedUrl},
   * in batches of 5000. Entries that don't parse are dropped silently.
   * Does nothing once a version is stored.
   */
  public void seedIfNeeded() throws IOException {
    if (getVersion() >= 0) return;
    synchronized (seedLock) {
      cachedVersion = -2L;
      // Resetting the cache forces a fresh read under the lock, so a thread that waited here sees
      // a version another thread just committed instead of a stale -1.
      if (getVersion() >= 0) return;

      Log.i(TAG, "Seed started");
      seeding = true;
      try {
        SQLiteDatabase db = getWritable();
        db.beginTransaction();
        try {
          // Clearing urls first lets a rerun after an interrupted seed start from empty.
          db.delete(TABLE_URLS, null, null);
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        try (BufferedReader reader = new BufferedReader(
                 new InputStreamReader(context.getAssets().open("dangerous-urls.txt"), StandardCharsets.UTF_8));
             SQLiteStatement stmt = db.compileStatement(
                 "INSERT OR IGNORE INTO " + TABLE_URLS + " (entry, host, path) VALUES (?, ?, ?)")) {

          final int BATCH_SIZE = 5000;
          String line;
          int total = 0;
          boolean eof = false;
          while (!eof) {
            db.beginTransaction();
            try {
              int batched = 0;
              // Skipped lines do not count toward the 5000, so one batch may read more than 5000
              // lines.
              while (batched < BATCH_SIZE && (line = reader.readLine()) != null) {
                String entry = line.trim();
                ParsedUrl parsed = MaliciousLinkParser.parse(entry);
                if (parsed == null) continue; // unparseable entries are dropped
                stmt.bindString(1, entry);
                stmt.bindString(2, parsed.host);
                if (parsed.path == null) stmt.bindNull(3); else stmt.bindString(3, parsed.path);
                stmt.execute();
                batched++;
                total++;
              }
              // For example, 12000 valid lines go in as 5000, 5000 and 2000, and the third batch
              // ends the loop. Exactly 10000 lines need a third, empty batch that commits only the
              // version.
              if (batched < BATCH_SIZE) eof = true;
              // The version row commits in the same transaction as the final rows, so version 0
              // exists only after every batch is stored. A crash before that leaves -1, and the
              // next seed clears and restarts.
              if (eof) setVersion(db, 0L);
              db.setTransactionSuccessful();
            } finally {
              db.endTransaction();
            }
          }

          cachedVersion = 0L;
          Log.i(TAG, "Seed completed: " + total + " entries, version 0");
        }
      } finally {
        // The flag is cleared even when seeding throws, so lookups resume afterwards.
        seeding = false;
      }
    }
  }

  /**
   * Returns all entries whose host is one of the given host candidates.
   */
  public List<MaliciousLinkEntry> getEntriesForHosts(@NonNull List<String> hostCandidates) {
    List<MaliciousLinkEntry> result = new ArrayList<>();
    if (hostCandidates.isEmpty() || seeding || getVersion() < 0) return result;

    // This builds one placeholder per candidate, for example "?,?,?" for three hosts, and the host
    // strings are bound as arguments.
    StringBuilder placeholders = new StringBuilder();
    for (int i = 0; i < hostCandidates.size(); i++) {
      if (i > 0) placeholders.append(",");
      placeholders.append("?");
    }

    try (Cursor cursor = getReadable().query(TABLE_URLS,
        new String[]{"entry", "host", "path"},
        "host IN (" + placeholders + ")",
        hostCandidates.toArray(new String[0]),
        null, null, null)) {
      while (cursor.moveToNext()) {
        result.add(new MaliciousLinkEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
      }
    }
    return result;
  }

  /**
   * Applies a delta update: adds new URLs, removes old ones and stores the new version.
   */
  public void applyDelta(long newVersion, @NonNull List<String> addedUrls, @NonNull List<String> removedUrls) {
    synchronized (seedLock) {
      SQLiteDatabase db = getWritable();
      db.beginTransaction();
      SQLiteStatement stmt = db.compileStatement(
          "INSERT OR IGNORE INTO " + TABLE_URLS + " (entry, host, path) VALUES (?, ?, ?)");
      try {
        for (String url : addedUrls) {
          // A null URL becomes the empty string, and anything the parser rejects is skipped
          // without error.
          String entry = url == null ? "" : url.trim();
          ParsedUrl parsed = MaliciousLinkParser.parse(entry);
          if (parsed == null) continue;
          stmt.bindString(1, entry);
          stmt.bindString(2, parsed.host);
          if (parsed.path == null) stmt.bindNull(3); else stmt.bindString(3, parsed.path);
          stmt.execute();
        }
        
        for (String url : removedUrls) {
          // Removal matches the exact trimmed entry text, not the host. A missing entry is only
          // logged and does not abort the delta.
          int affected = db.delete(TABLE_URLS, "entry = ?", new String[]{url == null ? "" : url.trim()});
          if (affected == 0) {
            Log.w(TAG, "removedLink not found, ignoring");
          }
        }
        
        // Additions, removals and the new version commit together in one transaction.
        setVersion(db, newVersion);
        db.setTransactionSuccessful();
        // The new version is cached so that getVersion does not need to reread meta.
        cachedVersion = newVersion;
      } finally {
        stmt.close();
        db.endTransaction();
      }
    }
  }

  public static void delete(@NonNull Context context) {
    synchronized (MaliciousLinkDatabase.class) {
      if (instance != null) {
        // Close open connections before deleting the file.
        try {
          // The cached connections are closed explicitly before the helper's own close call.
          if (instance.writableDb != null && instance.writableDb.isOpen()) {
            instance.writableDb.close();
          }
          if (instance.readableDb != null && instance.readableDb.isOpen()) {
            instance.readableDb.close();
          }
          instance.close();
        } catch (Exception e) {
          Log.w(TAG, "Error closing MaliciousLinkDatabase before delete", e);
        }
        // Clearing the singleton means the next getInstance builds a new helper against a fresh
        // file.
        instance = null;
      }
      Context appCtx = context.getApplicationContext();
      // The file is removed even when no instance was ever created.
      appCtx.deleteDatabase(DATABASE_NAME);
    }
  }

  private static final String TAG = "MaliciousLinkDb";
}
