/*
 * A running backup export that can be cancelled: the exporter checks isCancelled() between rows
 * and stops with an InterruptedIOException.
 */
package org.velreno.securesms.util;

public class CreateBackupTask {

  private volatile boolean cancelled;

  public void cancel() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
