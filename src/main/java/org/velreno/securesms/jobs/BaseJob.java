/*
 * The base of the app's jobs: onRun() does the work, and an exception it throws retries the job
 * when onShouldRetry(exception) says so, or else fails it.
 */
package org.velreno.securesms.jobs;

import org.velreno.securesms.logging.Log;

import androidx.annotation.NonNull;

import org.velreno.securesms.jobmanager.Job;

public abstract class BaseJob extends Job {

  private static final String TAG = "BaseJob";

  public BaseJob(@NonNull Parameters parameters) {
    super(parameters);
  }

  @Override
  public @NonNull Result run() {
    try {
      onRun();
      return Result.SUCCESS;
    } catch (Exception e) {
      if (onShouldRetry(e)) {
        Log.i(TAG, getFactoryKey() + " will retry", e);
        return Result.RETRY;
      }
      Log.w(TAG, getFactoryKey() + " failed", e);
      return Result.FAILURE;
    }
  }

  protected abstract void onRun() throws Exception;

  protected abstract boolean onShouldRetry(@NonNull Exception e);
}
