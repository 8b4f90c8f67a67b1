/*
 * Makes the objects ApplicationDependencies shares, for the running app.
 */
package org.velreno.securesms.dependencies;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.crypto.storage.SignalProtocolStoreImpl;
import org.velreno.securesms.database.DatabaseObserver;
import org.velreno.securesms.jobmanager.Constraint;
import org.velreno.securesms.jobmanager.JobManager;
import org.velreno.securesms.jobmanager.JobPredicate;
import org.velreno.securesms.jobmanager.impl.NetworkConstraint;
import org.velreno.securesms.jobs.JobManagerFactories;
import org.velreno.securesms.push.AccountManagerFactory;
import org.velreno.securesms.push.SignalServiceNetworkAccess;
import org.velreno.securesms.util.AppForegroundObserver;
import org.velreno.securesms.util.TextSecurePreferences;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.SignalServiceMessageReceiver;
import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.util.CredentialsProvider;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Builds a new object on every call; ApplicationDependencies does all the caching.
 */
public class ApplicationDependencyProvider implements ApplicationDependencies.Provider {

  /**
   * Sent as the user agent by both the message receiver and the message sender built below.
   */
  public static final String USER_AGENT = "OWA";

  private final Application context;

  public ApplicationDependencyProvider(@NonNull Application context) {
    this.context = context;
  }

  @Override
  public @NonNull JobManager provideJobManager() {
    // Only the network constraint is registered here; the job factories and predicates come from
    // JobManagerFactories.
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

  @Override
  public @NonNull SignalServiceAccountManager provideSignalServiceAccountManager() {
    return AccountManagerFactory.createManager(context);
  }

  @Override
  public @NonNull SignalServiceMessageReceiver provideSignalServiceMessageReceiver() {
    // The receiver and the sender each get their own network configuration and credentials
    // provider. The credentials are read on every call, so a number or password changed later is
    // picked up without rebuilding either object.
    return new SignalServiceMessageReceiver(new SignalServiceNetworkAccess(context).getConfiguration(),
                                            new DynamicCredentialsProvider(context),
                                            USER_AGENT);
  }

  @Override
  public @NonNull SignalServiceMessageSender provideSignalServiceMessageSender() {
    // The sender also gets a new SignalProtocolStoreImpl over this context.
    return new SignalServiceMessageSender(new SignalServiceNetworkAccess(context).getConfiguration(),
                                          new DynamicCredentialsProvider(context),
                                          new SignalProtocolStoreImpl(context),
                                          USER_AGENT);
  }

  /** This account's credentials as they stand now, read from the preferences on each call. */
  public static class DynamicCredentialsProvider implements CredentialsProvider {

    private final Context context;

    public DynamicCredentialsProvider(@NonNull Context context) {
      // Keeps the application context, so a provider built from an Activity does not keep that
      // Activity alive.
      this.context = context.getApplicationContext();
    }

    @Override
    public String getUser() {
      // Each value is fetched from the preferences per call and never cached, so a value saved
      // after construction is returned the next time.
      return TextSecurePreferences.getLocalNumber(context);
    }

    @Override
    public String getPassword() {
      return TextSecurePreferences.getPushServerPassword(context);
    }

    @Override
    public String getSignalingKey() {
      return TextSecurePreferences.getSignalingKey(context);
    }
  }
}
