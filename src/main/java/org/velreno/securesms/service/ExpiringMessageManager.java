/*
 * Deletes disappearing messages when their timer runs out: each message is scheduled when its
 * timer starts and removed from its table (sms or mms) once expiresIn has passed.
 */
package org.velreno.securesms.service;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.logging.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExpiringMessageManager {

  private static final String TAG = Log.tag(ExpiringMessageManager.class);

  private final Context                  context;
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

  public ExpiringMessageManager(@NonNull Context context) {
    this.context = context.getApplicationContext();
  }

  /** The message's timer started now; it is deleted after expiresIn milliseconds. */
  public void scheduleDeletion(long messageId, boolean mms, long expiresIn) {
    scheduleDeletion(messageId, mms, System.currentTimeMillis(), expiresIn);
  }

  public void scheduleDeletion(long messageId, boolean mms, long startedAtTimestamp, long expiresIn) {
    long delay = Math.max(0, startedAtTimestamp + expiresIn - System.currentTimeMillis());

    executor.schedule(() -> {
      try {
        if (mms) DatabaseFactory.getMmsDatabase(context).delete(messageId);
        else     DatabaseFactory.getSmsDatabase(context).deleteMessage(messageId);
      } catch (Exception e) {
        Log.w(TAG, e);
      }
    }, delay, TimeUnit.MILLISECONDS);
  }
}
