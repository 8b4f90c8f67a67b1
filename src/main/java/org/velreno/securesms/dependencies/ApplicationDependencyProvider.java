/*
 * Makes the objects ApplicationDependencies shares, for the running app.
 */
package org.velreno.securesms.dependencies;

import android.app.Application;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.DatabaseObserver;
import org.velreno.securesms.jobmanager.Constraint;
import org.velreno.securesms.jobmanager.JobManager;
import org.velreno.securesms.jobmanager.JobPredicate;
import org.velreno.securesms.jobmanager.impl.NetworkConstraint;
import org.velreno.securesms.jobs.JobManagerFactories;
import org.velreno.securesms.util.AppForegroundObserver;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class ApplicationDependencyProvider implements ApplicationDependencies.Provider {

  private final Application context;

  public ApplicationDependencyProvider(@NonNull Application context) {
    this.context = context;
  }

  @Override
  public @NonNull JobManager provideJobManager() {
    Map<String, Constraint.Factory> constraintFactories = new HashMap<>();
    constraintFactories.put(NetworkConstraint.KEY, new NetworkConstraint.Factory(context));

    Map<String, JobPredicate> predicates = JobManagerFactories.getJobPredicates(context);

    return new JobManager(context, JobManagerFactories.getJobFactories(context), constraintFactories, predicates);
  }

  @Override
  public @NonNull DatabaseObserver provideDatabaseObserver() {
    return new DatabaseObserver();
  }

  @Override
  public @NonNull AppForegroundObserver provideAppForegroundObserver() {
    return new AppForegroundObserver(context);
  }

  @Override
  public @NonNull OkHttpClient provideOkHttpClient() {
    return new OkHttpClient.Builder().build();
  }
}
