/*
 * One queued job as JobDatabase stores it: its parameters, run state and serialized Data.
 */
package org.velreno.securesms.jobmanager.persistence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Immutable holder: every field is final and set once in the constructor.
 * AttachmentDownloadPriority reads isRunning and id from a list of these to pick which download
 * runs.
 */
public final class JobSpec {

  private final String       id;
  private final String       factoryKey;
  /**
   * Null when the job was built without a queue. AttachmentDownloadJob and
   * AttachmentCompressionJob build their queue names from attachment or message ids.
   */
  private final String       queueKey;
  private final long         createTime;
  private final long         nextRunAttemptTime;
  private final int          runAttempt;
  private final int          maxAttempts;
  private final long         lifespan;
  private final String       serializedData;
  private final List<String> constraintKeys;
  private final List<String> dependsOn;
  private final long         messageId;
  private final boolean      isRunning;

  /**
   * The two lists are kept as the references passed in, with no copy made here, so a caller that
   * later changes them also changes this spec.
   */
  public JobSpec(@NonNull String id, @NonNull String factoryKey, @Nullable String queueKey, long createTime,
                 long nextRunAttemptTime, int runAttempt, int maxAttempts, long lifespan,
                 @NonNull String serializedData, @NonNull List<String> constraintKeys,
                 @NonNull List<String> dependsOn, long messageId, boolean isRunning)
  {
    this.id                 = id;
    this.factoryKey         = factoryKey;
    this.queueKey           = queueKey;
    this.createTime         = createTime;
    this.nextRunAttemptTime = nextRunAttemptTime;
    this.runAttempt         = runAttempt;
    this.maxAttempts        = maxAttempts;
    this.lifespan           = lifespan;
    this.serializedData     = serializedData;
    this.constraintKeys     = constraintKeys;
    this.dependsOn          = dependsOn;
    this.messageId          = messageId;
    this.isRunning          = isRunning;
  }

  public @NonNull String getId() {
    return id;
  }

  public @NonNull String getFactoryKey() {
    return factoryKey;
  }

  public @Nullable String getQueueKey() {
    return queueKey;
  }

  public long getCreateTime() {
    return createTime;
  }

  public long getNextRunAttemptTime() {
    return nextRunAttemptTime;
  }

  public int getRunAttempt() {
    return runAttempt;
  }

  /**
   * Upper bound on attempts: the attachment jobs set 3 (download, upload) or 1 (compression).
   */
  public int getMaxAttempts() {
    return maxAttempts;
  }

  public long getLifespan() {
    return lifespan;
  }

  public @NonNull String getSerializedData() {
    return serializedData;
  }

  public @NonNull List<String> getConstraintKeys() {
    return constraintKeys;
  }

  /** Ids of the jobs that must finish before this one may run (the stage before it in a chain). */
  public @NonNull List<String> getDependsOn() {
    return dependsOn;
  }

  public long getMessageId() {
    return messageId;
  }

  /**
   * AttachmentDownloadPriority returns the first spec with this set, so while one download runs no
   * other is chosen.
   */
  public boolean isRunning() {
    return isRunning;
  }
}
