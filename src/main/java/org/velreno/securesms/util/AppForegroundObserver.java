/*
 * Knows whether any of the app's activities is on screen, by counting started activities.
 */
package org.velreno.securesms.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppForegroundObserver implements Application.ActivityLifecycleCallbacks {

  private int startedActivities;

  public AppForegroundObserver(@NonNull Application application) {
    application.registerActivityLifecycleCallbacks(this);
  }

  public synchronized boolean isForegrounded() {
    return startedActivities > 0;
  }

  @Override
  public synchronized void onActivityStarted(@NonNull Activity activity) {
    startedActivities++;
  }

  @Override
  public synchronized void onActivityStopped(@NonNull Activity activity) {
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
