/*
 * Fetches the server's list of status texts (abouts) and their colours and stores it in the
 * status colour table, which the profile and the list rows read.
 */
package org.velreno.securesms.jobs;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobmanager.Data;
import org.velreno.securesms.jobmanager.Job;

import java.io.IOException;

public class StatusColorRefreshJob extends BaseJob {

  public static final String KEY = "StatusColorRefreshJob";

  public StatusColorRefreshJob() {
    // setMaxInstances(1) limits how many of this job may exist at once, so repeated refresh
    // requests do not pile up; no network constraint is set, so an offline run fails with an
    // IOException and uses one of its three attempts.
    this(new Job.Parameters.Builder().setQueue(KEY).setMaxInstances(1).setMaxAttempts(3).build());
  }

  private StatusColorRefreshJob(@NonNull Job.Parameters parameters) {
    super(parameters);
  }

  @Override
  public @NonNull Data serialize() {
    // The job has no fields, so nothing needs to survive a restart.
    return Data.EMPTY;
  }

  @Override
  public @NonNull String getFactoryKey() {
    return KEY;
  }

  @Override
  protected void onRun() throws IOException {
    // The fetch runs before saveAll, so when the server call throws, nothing is written and the
    // table keeps its previous rows.
    DatabaseFactory.getStatusColorDatabase(context)
                   .saveAll(ApplicationDependencies.getSignalServiceAccountManager().getStatusColor());
  }

  @Override
  protected boolean onShouldRetry(@NonNull Exception e) {
    // Only IOExceptions are retried, within the three attempts set above.
    return e instanceof IOException;
  }

  @Override
  public void onFailure() {
  }

  public static final class Factory implements Job.Factory<StatusColorRefreshJob> {
    @Override
    public @NonNull StatusColorRefreshJob create(@NonNull Job.Parameters parameters, @NonNull Data data) {
      return new StatusColorRefreshJob(parameters);
    }
  }
}
