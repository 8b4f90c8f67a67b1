/*
 * Stand-in for Google Play services' CancellationToken (play-services-tasks): tells whether the
 * request it was given to was cancelled.
 */
package com.google.android.gms.tasks;

public final class CancellationToken {

  private volatile boolean cancelled;

  void cancel() {
    cancelled = true;
  }

  public boolean isCancellationRequested() {
    return cancelled;
  }
}
