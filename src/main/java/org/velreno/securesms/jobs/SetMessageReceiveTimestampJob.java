/*
 * Queued once each time the main screen's view model starts. Nothing in the app says which
 * receive timestamp it sets (no table column, preference or server call carries the name), so
 * the job keeps its place in the queue and finishes without writing anything.
 */
package org.velreno.securesms.jobs;

import androidx.annotation.NonNull;

import org.velreno.securesms.jobmanager.Data;
import org.velreno.securesms.jobmanager.Job;

public class SetMessageReceiveTimestampJob extends BaseJob {

  public static final String KEY = "SetMessageReceiveTimestampJob";

  public SetMessageReceiveTimestampJob() {
    this(new Job.Parameters.Builder().setQueue(KEY).setMaxInstances(1).build());
  }

  private SetMessageReceiveTimestampJob(@NonNull Job.Parameters parameters) {
    super(parameters);
  }

  @Override
  public @NonNull Data serialize() {
    return Data.EMPTY;
  }

  @Override
  public @NonNull String getFactoryKey() {
    return KEY;
  }

  @Override
  protected void onRun() {
  }

  @Override
  protected boolean onShouldRetry(@NonNull Exception e) {
    return false;
  }

  @Override
  public void onFailure() {
  }

  public static final class Factory implements Job.Factory<SetMessageReceiveTimestampJob> {
    @Override
    public @NonNull SetMessageReceiveTimestampJob create(@NonNull Job.Parameters parameters, @NonNull Data data) {
      return new SetMessageReceiveTimestampJob(parameters);
    }
  }
}
