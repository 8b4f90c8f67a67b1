/*
 * The app-wide objects (job manager, database observer, network clients and service access),
 * made once by the Provider the Application hands to init() and shared from here.
 */
package org.velreno.securesms.dependencies;

import android.app.Application;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.DatabaseObserver;
import org.velreno.securesms.jobmanager.JobManager;
import org.velreno.securesms.util.AppForegroundObserver;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.SignalServiceMessageReceiver;
import org.whispersystems.signalservice.api.SignalServiceMessageSender;

import okhttp3.OkHttpClient;

/**
 * Keeps each shared object in a volatile static field that is filled on first use by
 * double-checked locking. init must run before any getter, because the getters call provider
 * without a null check.
 */
public class ApplicationDependencies {

  /**
   * A single lock serialises init with every lazy creation, so no getter builds an object from a
   * provider that init is replacing at that moment.
   */
  private static final Object LOCK = new Object();

  private static Application application;
  private static Provider    provider;

  /**
   * volatile lets the unlocked null check in each getter see an object fully built by another
   * thread.
   */
  private static volatile JobManager            jobManager;
  private static volatile DatabaseObserver      databaseObserver;
  private static volatile AppForegroundObserver appForegroundObserver;
  private static volatile OkHttpClient          okHttpClient;

  private static volatile SignalServiceAccountManager  accountManager;
  private static volatile SignalServiceMessageReceiver messageReceiver;
  private static volatile SignalServiceMessageSender   messageSender;

  /**
   * Swaps in a new provider and clears every cached object, so each getter builds a fresh one from
   * the new provider on its next call; callers still holding earlier objects keep them.
   */
  public static void init(@NonNull Application application, @NonNull Provider provider) {
    synchronized (LOCK) {
      ApplicationDependencies.application           = application;
      ApplicationDependencies.provider              = provider;
      ApplicationDependencies.jobManager            = null;
      ApplicationDependencies.databaseObserver      = null;
      ApplicationDependencies.appForegroundObserver = null;
      ApplicationDependencies.okHttpClient          = null;
      ApplicationDependencies.accountManager        = null;
      ApplicationDependencies.messageReceiver       = null;
      ApplicationDependencies.messageSender         = null;
    }
  }

  /**
   * Returns whatever init stored, which is null before init runs.
   */
  public static @NonNull Application getApplication() {
    return application;
  }

  /**
   * The unlocked check skips the lock once the object exists; the second check inside the lock
   * stops two threads that both saw null from each building a job manager. Every getter below
   * follows this pattern.
   */
  public static @NonNull JobManager getJobManager() {
    if (jobManager == null) {
      synchronized (LOCK) {
        if (jobManager == null) jobManager = provider.provideJobManager();
      }
    }
    return jobManager;
  }

  public static @NonNull DatabaseObserver getDatabaseObserver() {
    if (databaseObserver == null) {
      synchronized (LOCK) {
        if (databaseObserver == null) databaseObserver = provider.provideDatabaseObserver();
      }
    }
    return databaseObserver;
  }

  public static @NonNull AppForegroundObserver getAppForegroundObserver() {
    if (appForegroundObserver == null) {
      synchronized (LOCK) {
        if (appForegroundObserver == null) appForegroundObserver = provider.provideAppForegroundObserver();
      }
    }
    return appForegroundObserver;
  }

  public static @NonNull OkHttpClient getOkHttpClient() {
    if (okHttpClient == null) {
      synchronized (LOCK) {
        if (okHttpClient == null) okHttpClient = provider.provideOkHttpClient();
      }
    }
    return okHttpClient;
  }

  public static @NonNull SignalServiceAccountManager getSignalServiceAccountManager() {
    if (accountManager == null) {
      synchronized (LOCK) {
        if (accountManager == null) accountManager = provider.provideSignalServiceAccountManager();
      }
    }
    return accountManager;
  }

  public static @NonNull SignalServiceMessageReceiver getSignalServiceMessageReceiver() {
    if (messageReceiver == null) {
      synchronized (LOCK) {
        if (messageReceiver == null) messageReceiver = provider.provideSignalServiceMessageReceiver();
      }
    }
    return messageReceiver;
  }

  public static @NonNull SignalServiceMessageSender getSignalServiceMessageSender() {
    if (messageSender == null) {
      synchronized (LOCK) {
        if (messageSender == null) messageSender = provider.provideSignalServiceMessageSender();
      }
    }
    return messageSender;
  }

  /**
   * While its results are non-null, each method is called at most once per init, from inside LOCK,
   * so implementations need no locking of their own.
   */
  public interface Provider {
    @NonNull JobManager provideJobManager();
    @NonNull DatabaseObserver provideDatabaseObserver();
    @NonNull AppForegroundObserver provideAppForegroundObserver();
    @NonNull OkHttpClient provideOkHttpClient();
    @NonNull SignalServiceAccountManager provideSignalServiceAccountManager();
    @NonNull SignalServiceMessageReceiver provideSignalServiceMessageReceiver();
    @NonNull SignalServiceMessageSender provideSignalServiceMessageSender();
  }
}
