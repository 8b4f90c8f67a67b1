/*
 * Stand-in for Google Play services' CancellationTokenSource (play-services-tasks).
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/**
 * Cancelling only sets the token's flag, whereas Play services also runs the listeners registered
 * on the token.
 */
public final class CancellationTokenSource {

  private final CancellationToken token = new CancellationToken();

  public @NonNull CancellationToken getToken() {
    return token;
  }

  public void cancel() {
    token.cancel();
  }
}
