/*
 * Knows whether any of the app's activities is on screen, by counting started activities; coming to
 * the foreground fetches the messages waiting on the service.
 */
package org.velreno.securesms.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobs.PushNotificationReceiveJob;

public class AppForegroundObserver implements Application.ActivityLifecycleCallbacks {

  private final Application application;
  /**
   * Number of activities started and not yet stopped; it is read and written only inside the
   * synchronized methods.
   */
  private int startedActivities;

  public AppForegroundObserver(@NonNull Application application) {
    this.application = application;
    // Registers itself when constructed, so counting needs no further call; activities started
    // before this point are not counted.
    application.registerActivityLifecycleCallbacks(this);
  }

  public synchronized boolean isForegrounded() {
    return startedActivities > 0;
  }

  @Override
  public synchronized void onActivityStarted(@NonNull Activity activity) {
    // The post-increment compares the old count, so only the step from 0 to 1, the app coming to
    // the foreground, queues the receive job, and only once push registration is done.
    if (startedActivities++ == 0 && TextSecurePreferences.isPushRegistered(application)) {
      ApplicationDependencies.getJobManager().add(new PushNotificationReceiveJob());
    }
  }

  @Override
  public synchronized void onActivityStopped(@NonNull Activity activity) {
    // Clamped at zero, so a stop with no counted start, such as one from an activity started
    // before registration, cannot make the count negative.
    startedActivities = Math.max(0, startedActivities - 1);
  }

  @Override
  public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

  @Override
  public void onActivityResumed(@NonNull Activity activity) {}

  @Override
  public void onActivityPaused(@NonNull Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

  @Override
  public void onActivityDestroyed(@NonNull Activity activity) {}
}
