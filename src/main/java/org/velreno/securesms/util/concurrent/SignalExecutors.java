package org.velreno.securesms.util.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background executors. BOUNDED holds a few threads for ordinary work, UNBOUNDED
 * grows as needed for work that may block a long time, RECEIPT_INFO runs receipt work one at a time
 * in order.
 */
public final class SignalExecutors {

  public static final ExecutorService BOUNDED      = Executors.newFixedThreadPool(Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), new NamedThreadFactory("signal-bounded"));
  public static final ExecutorService UNBOUNDED    = Executors.newCachedThreadPool(new NamedThreadFactory("signal-unbounded"));
  public static final ExecutorService RECEIPT_INFO = Executors.newSingleThreadExecutor(new NamedThreadFactory("signal-receipt-info"));

  private SignalExecutors() {}

  private static final class NamedThreadFactory implements ThreadFactory {

    private final String        name;
    private final AtomicInteger counter = new AtomicInteger();

    NamedThreadFactory(@NonNull String name) {
      this.name = name;
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
      Thread thread = new Thread(runnable, name + "-" + counter.incrementAndGet());
      thread.setDaemon(true);
      return thread;
    }
  }
}
