/*
 * Trims a thread to the number of messages the trimming setting keeps, oldest first, when
 * trimming is on.
 */
package org.velreno.securesms.jobs;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.jobmanager.Data;
import org.velreno.securesms.jobmanager.Job;
import org.velreno.securesms.util.TextSecurePreferences;

public class TrimThreadJob extends BaseJob {

  public static final String KEY = "TrimThreadJob";

  private static final String KEY_THREAD_ID = "thread_id";

  /**
   * The thread to trim, kept through serialize and restored by the Factory.
   */
  private final long threadId;

  public TrimThreadJob(long threadId) {
    // The queue name equals KEY; no constraint or attempt limit is set.
    this(new Job.Parameters.Builder().setQueue("TrimThreadJob").build(), threadId);
  }

  private TrimThreadJob(@NonNull Job.Parameters parameters, long threadId) {
    super(parameters);
    this.threadId = threadId;
  }

  @Override
  public @NonNull Data serialize() {
    return new Data.Builder().putLong(KEY_THREAD_ID, threadId).build();
  }

  @Override
  public @NonNull String getFactoryKey() {
    return KEY;
  }

  @Override
  protected void onRun() {
    // The setting is read when the job runs, not when it is queued, so turning trimming off before
    // it runs leaves the thread untouched.
    if (!TextSecurePreferences.isThreadLengthTrimmingEnabled(context)) return;

    // The trim length is also read at run time, so the value current at that moment is used.
    int length = TextSecurePreferences.getThreadTrimLength(context);
    DatabaseFactory.getThreadDatabase(context).trimThread(threadId, length);
  }

  @Override
  protected boolean onShouldRetry(@NonNull Exception e) {
    // No retry: any failure ends the job on its first attempt.
    return false;
  }

  @Override
  public void onFailure() {
  }

  public static final class Factory implements Job.Factory<TrimThreadJob> {
    @Override
    public @NonNull TrimThreadJob create(@NonNull Job.Parameters parameters, @NonNull Data data) {
      return new TrimThreadJob(parameters, data.getLong(KEY_THREAD_ID));
    }
  }
}
