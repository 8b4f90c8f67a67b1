/*
 * The job manager's own store: one row per queued job (JobSpec), kept in its own database file so
 * that queued jobs survive a restart.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.jobmanager.persistence.JobSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Every public method is synchronized on the one instance, so calls from different threads run one
 * at a time. The helper opens the file on first use through getReadableDatabase or
 * getWritableDatabase, and onCreate builds the single table only when the file is first created.
 */
public class JobDatabase extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "signal-jobmanager.db";
  private static final int    VERSION       = 1;

  private static final String TABLE_NAME            = "job_spec";
  private static final String ID                    = "_id";
  private static final String JOB_SPEC_ID           = "job_spec_id";
  private static final String FACTORY_KEY           = "factory_key";
  private static final String QUEUE_KEY             = "queue_key";
  private static final String CREATE_TIME           = "create_time";
  private static final String NEXT_RUN_ATTEMPT_TIME = "next_run_attempt_time";
  private static final String RUN_ATTEMPT           = "run_attempt";
  private static final String MAX_ATTEMPTS          = "max_attempts";
  private static final String LIFESPAN              = "lifespan";
  private static final String SERIALIZED_DATA       = "serialized_data";
  private static final String CONSTRAINTS           = "constraints";
  private static final String DEPENDS_ON            = "depends_on";
  private static final String MESSAGE_ID            = "message_id";
  private static final String IS_RUNNING            = "is_running";

  /**
   * _id is an AUTOINCREMENT key, so rows read in _id order come back in the order they were
   * inserted. job_spec_id is UNIQUE, so one job id maps to at most one row. constraints and
   * depends_on hold comma-joined lists of keys.
   */
  private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                                             ID                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                             JOB_SPEC_ID           + " TEXT UNIQUE, " +
                                             FACTORY_KEY           + " TEXT, " +
                                             QUEUE_KEY             + " TEXT, " +
                                             CREATE_TIME           + " INTEGER, " +
                                             NEXT_RUN_ATTEMPT_TIME + " INTEGER, " +
                                             RUN_ATTEMPT           + " INTEGER, " +
                                             MAX_ATTEMPTS          + " INTEGER, " +
                                             LIFESPAN              + " INTEGER, " +
                                             SERIALIZED_DATA       + " TEXT, " +
                                             CONSTRAINTS           + " TEXT, " +
                                             DEPENDS_ON            + " TEXT, " +
                                             MESSAGE_ID            + " INTEGER DEFAULT -1, " +
                                             IS_RUNNING            + " INTEGER DEFAULT 0)";

  /**
   * volatile lets the unlocked first check in getInstance see a fully built object.
   */
  private static volatile JobDatabase instance;

  /**
   * Builds the shared instance on first use, and builds it again whenever a caller's application
   * context is a different object from the stored one. The second check inside the lock stops two
   * threads that both saw a missing or stale instance from each creating one.
   */
  public static JobDatabase getInstance(@NonNull Context context) {
    Context application = context.getApplicationContext();
    if (instance == null || instance.application != application) {
      synchronized (JobDatabase.class) {
        if (instance == null || instance.application != application) {
          instance = new JobDatabase(application);
        }
      }
    }
    return instance;
  }

  private final Context application;

  private JobDatabase(@NonNull Context application) {
    super(application, DATABASE_NAME, null, VERSION);
    this.application = application;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Writes one row from the spec. Lists are flattened with commas, so constraint keys [a, b]
   * become "a,b", and an empty list becomes "", which split turns back into an empty list. Because
   * job_spec_id is UNIQUE, inserting an id that is already stored fails inside insert, which
   * reports the failure by returning -1 instead of throwing, and the stored row stays as it was.
   */
  public synchronized void insertJobSpec(@NonNull JobSpec jobSpec) {
    ContentValues values = new ContentValues();
    values.put(JOB_SPEC_ID, jobSpec.getId());
    values.put(FACTORY_KEY, jobSpec.getFactoryKey());
    values.put(QUEUE_KEY, jobSpec.getQueueKey());
    values.put(CREATE_TIME, jobSpec.getCreateTime());
    values.put(NEXT_RUN_ATTEMPT_TIME, jobSpec.getNextRunAttemptTime());
    values.put(RUN_ATTEMPT, jobSpec.getRunAttempt());
    values.put(MAX_ATTEMPTS, jobSpec.getMaxAttempts());
    values.put(LIFESPAN, jobSpec.getLifespan());
    values.put(SERIALIZED_DATA, jobSpec.getSerializedData());
    values.put(CONSTRAINTS, TextUtils.join(",", jobSpec.getConstraintKeys()));
    values.put(DEPENDS_ON, TextUtils.join(",", jobSpec.getDependsOn()));
    values.put(MESSAGE_ID, jobSpec.getMessageId());
    values.put(IS_RUNNING, jobSpec.isRunning() ? 1 : 0);

    getWritableDatabase().insert(TABLE_NAME, null, values);
  }

  /** Every stored job, in the order they were added. */
  public synchronized @NonNull List<JobSpec> getAllJobSpecs() {
    return query(null, null);
  }

  public synchronized @Nullable JobSpec getJobSpec(@NonNull String id) {
    // job_spec_id is UNIQUE, so this list holds zero or one spec.
    List<JobSpec> specs = query(JOB_SPEC_ID + " = ?", new String[] { id });
    return specs.isEmpty() ? null : specs.get(0);
  }

  /** The stored (queued or running) jobs of one factory, oldest first. */
  public synchronized @NonNull List<JobSpec> getPendingJobSpecsForFactory(@NonNull String factoryKey) {
    return query(FACTORY_KEY + " = ?", new String[] { factoryKey });
  }

  /** The ids of the stored jobs that work on the given message. */
  public synchronized @NonNull List<String> getJobIdListForMessageId(long messageId) {
    List<String> ids = new ArrayList<>();
    for (JobSpec jobSpec : query(MESSAGE_ID + " = ?", new String[] { String.valueOf(messageId) })) {
      ids.add(jobSpec.getId());
    }
    return ids;
  }

  /** The id of the oldest stored job of the given factory, or null when there is none. */
  public synchronized @Nullable String getJobIdForKey(@NonNull String factoryKey) {
    // Reads and builds every spec of the factory only to take the first, which is the one with the
    // lowest _id.
    List<JobSpec> specs = getPendingJobSpecsForFactory(factoryKey);
    return specs.isEmpty() ? null : specs.get(0).getId();
  }

  public synchronized int getJobCountForFactory(@NonNull String factoryKey) {
    // The count is the size of the full list of built specs, not a SQL COUNT.
    return getPendingJobSpecsForFactory(factoryKey).size();
  }

  /**
   * Changes only is_running. An id with no row updates nothing.
   */
  public synchronized void markRunning(@NonNull String id, boolean isRunning) {
    ContentValues values = new ContentValues();
    values.put(IS_RUNNING, isRunning ? 1 : 0);
    getWritableDatabase().update(TABLE_NAME, values, JOB_SPEC_ID + " = ?", new String[] { id });
  }

  /**
   * Puts the job back in the queue for attempt runAttempt at nextRunAttemptTime. is_running is
   * cleared in the same update, so no reader sees the new attempt while the row is still marked
   * running.
   */
  public synchronized void updateForRetry(@NonNull String id, int runAttempt, long nextRunAttemptTime) {
    ContentValues values = new ContentValues();
    values.put(IS_RUNNING, 0);
    values.put(RUN_ATTEMPT, runAttempt);
    values.put(NEXT_RUN_ATTEMPT_TIME, nextRunAttemptTime);
    getWritableDatabase().update(TABLE_NAME, values, JOB_SPEC_ID + " = ?", new String[] { id });
  }

  /** A job that was running when the process died runs again from the start. */
  public synchronized void resetRunning() {
    ContentValues values = new ContentValues();
    values.put(IS_RUNNING, 0);
    // A null selection updates every row.
    getWritableDatabase().update(TABLE_NAME, values, null, null);
  }

  /**
   * Deletes the ids one statement at a time inside one transaction. endTransaction commits only if
   * setTransactionSuccessful was reached, so a delete that throws undoes the earlier ones. Ids
   * with no row and an empty collection change nothing.
   */
  public synchronized void deleteJobSpecs(@NonNull Collection<String> ids) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      for (String id : ids) {
        db.delete(TABLE_NAME, JOB_SPEC_ID + " = ?", new String[] { id });
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Builds one JobSpec per row, ordered by _id, so every list is oldest insert first. The
   * try-with-resources closes the cursor before the list is returned. Columns are found by name
   * with getColumnIndexOrThrow, so a column missing from the table throws.
   */
  private @NonNull List<JobSpec> query(@Nullable String selection, @Nullable String[] args) {
    List<JobSpec> specs = new ArrayList<>();
    try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, selection, args, null, null, ID + " ASC")) {
      while (cursor.moveToNext()) {
        specs.add(new JobSpec(cursor.getString(cursor.getColumnIndexOrThrow(JOB_SPEC_ID)),
                              cursor.getString(cursor.getColumnIndexOrThrow(FACTORY_KEY)),
                              cursor.getString(cursor.getColumnIndexOrThrow(QUEUE_KEY)),
                              cursor.getLong(cursor.getColumnIndexOrThrow(CREATE_TIME)),
                              cursor.getLong(cursor.getColumnIndexOrThrow(NEXT_RUN_ATTEMPT_TIME)),
                              cursor.getInt(cursor.getColumnIndexOrThrow(RUN_ATTEMPT)),
                              cursor.getInt(cursor.getColumnIndexOrThrow(MAX_ATTEMPTS)),
                              cursor.getLong(cursor.getColumnIndexOrThrow(LIFESPAN)),
                              cursor.getString(cursor.getColumnIndexOrThrow(SERIALIZED_DATA)),
                              split(cursor.getString(cursor.getColumnIndexOrThrow(CONSTRAINTS))),
                              split(cursor.getString(cursor.getColumnIndexOrThrow(DEPENDS_ON))),
                              cursor.getLong(cursor.getColumnIndexOrThrow(MESSAGE_ID)),
                              cursor.getInt(cursor.getColumnIndexOrThrow(IS_RUNNING)) == 1));
      }
    }
    return specs;
  }

  /**
   * Reverses the comma join in insertJobSpec. Null or "" gives an immutable empty list, anything
   * else a new mutable ArrayList, e.g. "a,b" gives [a, b]. The round trip holds only for keys
   * without commas.
   */
  private static @NonNull List<String> split(@Nullable String joined) {
    if (TextUtils.isEmpty(joined)) return Collections.emptyList();
    return new ArrayList<>(Arrays.asList(joined.split(",")));
  }
}
