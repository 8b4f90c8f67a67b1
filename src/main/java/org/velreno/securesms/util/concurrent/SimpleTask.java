package org.velreno.securesms.util.concurrent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import org.velreno.securesms.util.Util;

/**
 * Runs a task on a background thread and hands its result to a second task on the main thread.
 */
public final class SimpleTask {

  private SimpleTask() {}

  /**
   * As run, but the foreground task is dropped if the lifecycle has been destroyed by the time the
   * background task finishes.
   */
  public static <E> void run(@NonNull Lifecycle lifecycle, @NonNull BackgroundTask<E> backgroundTask, @NonNull ForegroundTask<E> foregroundTask) {
    if (!isValid(lifecycle)) return;

    SignalExecutors.BOUNDED.execute(() -> {
      final E result = backgroundTask.run();

      if (isValid(lifecycle)) {
        Util.runOnMain(() -> {
          if (isValid(lifecycle)) {
            foregroundTask.run(result);
          }
        });
      }
    });
  }

  public static <E> void run(@NonNull BackgroundTask<E> backgroundTask, @NonNull ForegroundTask<E> foregroundTask) {
    SignalExecutors.BOUNDED.execute(() -> {
      final E result = backgroundTask.run();
      Util.runOnMain(() -> foregroundTask.run(result));
    });
  }

  private static boolean isValid(@NonNull Lifecycle lifecycle) {
    return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED);
  }

  public interface BackgroundTask<E> {
    E run();
  }

  public interface ForegroundTask<E> {
    void run(E result);
  }
}
