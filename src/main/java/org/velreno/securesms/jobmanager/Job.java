/*
 * A unit of background work that JobManager persists and runs. A job describes itself with its
 * Parameters and the Data from serialize(); its Factory, found by getFactoryKey(), rebuilds it
 * from those after a restart.
 */
package org.velreno.securesms.jobmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class Job {

  private final Parameters parameters;

  private volatile boolean canceled;

  protected Context context;

  public Job(@NonNull Parameters parameters) {
    this.parameters = parameters;
  }

  public final @NonNull String getId() {
    return parameters.getId();
  }

  public final @NonNull Parameters getParameters() {
    return parameters;
  }

  public final void setContext(@NonNull Context context) {
    this.context = context;
  }

  /** Marks the job canceled: JobManager treats its current run as a failure. */
  final void cancel() {
    this.canceled = true;
  }

  public final boolean isCanceled() {
    return canceled;
  }

  /** Called once the job is persisted, before it first runs. */
  public void onAdded() {
  }

  /** Does the work. JobManager keeps the job on RETRY until its attempts or lifespan run out. */
  public abstract @NonNull Result run();

  /** Called when the job fails for good: out of attempts, expired, canceled or failed. */
  public abstract void onFailure();

  public abstract @NonNull Data serialize();

  public abstract @NonNull String getFactoryKey();

  public enum Result {
    SUCCESS, RETRY, FAILURE
  }

  public interface Factory<T extends Job> {
    @NonNull T create(@NonNull Parameters parameters, @NonNull Data data);
  }

  public static final class Parameters {

    public static final int  UNLIMITED = -1;
    public static final long IMMORTAL  = -1;

    private final String       id;
    private final long         createTime;
    private final long         lifespan;
    private final int          maxAttempts;
    private final int          maxInstances;
    private final String       queue;
    private final List<String> constraintKeys;
    private final long         messageId;

    private Parameters(@NonNull String id, long createTime, long lifespan, int maxAttempts, int maxInstances,
                       @Nullable String queue, @NonNull List<String> constraintKeys, long messageId)
    {
      this.id             = id;
      this.createTime     = createTime;
      this.lifespan       = lifespan;
      this.maxAttempts    = maxAttempts;
      this.maxInstances   = maxInstances;
      this.queue          = queue;
      this.constraintKeys = Collections.unmodifiableList(constraintKeys);
      this.messageId      = messageId;
    }

    public @NonNull String getId() {
      return id;
    }

    public long getCreateTime() {
      return createTime;
    }

    public long getLifespan() {
      return lifespan;
    }

    public int getMaxAttempts() {
      return maxAttempts;
    }

    public int getMaxInstances() {
      return maxInstances;
    }

    public @Nullable String getQueue() {
      return queue;
    }

    public @NonNull List<String> getConstraintKeys() {
      return constraintKeys;
    }

    public long getMessageId() {
      return messageId;
    }

    public static final class Builder {

      private final String       id;
      private final long         createTime;
      private long               lifespan       = IMMORTAL;
      private int                maxAttempts    = 1;
      private int                maxInstances   = UNLIMITED;
      private String             queue;
      private final List<String> constraintKeys = new ArrayList<>();
      private long               messageId      = -1;

      public Builder() {
        this(UUID.randomUUID().toString(), System.currentTimeMillis());
      }

      /** Rebuilds the parameters of a stored job, keeping its id and creation time. */
      Builder(@NonNull String id, long createTime) {
        this.id         = id;
        this.createTime = createTime;
      }

      /** How long after creation the job may still run; IMMORTAL for no limit. */
      public @NonNull Builder setLifespan(long lifespan) {
        this.lifespan = lifespan;
        return this;
      }

      /** How many runs the job gets in all; UNLIMITED (-1) for no limit. */
      public @NonNull Builder setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
        return this;
      }

      /** How many jobs of this factory may be queued at once; further ones are dropped. */
      public @NonNull Builder setMaxInstances(int maxInstances) {
        this.maxInstances = maxInstances;
        return this;
      }

      /** Jobs of one queue run one at a time, in the order they were added. */
      public @NonNull Builder setQueue(@Nullable String queue) {
        this.queue = queue;
        return this;
      }

      public @NonNull Builder addConstraint(@NonNull String constraintKey) {
        constraintKeys.add(constraintKey);
        return this;
      }

      /** The message the job works on, so its jobs can be found when the message is deleted. */
      public @NonNull Builder setMessageId(long messageId) {
        this.messageId = messageId;
        return this;
      }

      public @NonNull Parameters build() {
        return new Parameters(id, createTime, lifespan, maxAttempts, maxInstances, queue, constraintKeys, messageId);
      }
    }
  }
}
