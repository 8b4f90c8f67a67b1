/*
 * Keeps queued jobs in JobDatabase and runs them on its own threads: one job of a queue at a time,
 * in the order they were added, once their constraints are met, the jobs before them in a chain
 * have finished and their factory's JobPredicate lets them. A job that asks to retry runs again
 * after a backoff until its attempts or lifespan run out; one that fails takes the rest of its
 * chain with it.
 */
package org.velreno.securesms.jobmanager;

import android.app.Application;
import org.velreno.securesms.logging.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.JobDatabase;
import org.velreno.securesms.jobmanager.impl.JsonDataSerializer;
import org.velreno.securesms.jobmanager.persistence.JobSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * All scheduling state is guarded by this object's monitor. Runner threads sleep in nextJob with
 * wait(), and enqueue, onJobFinished and fail wake them with notifyAll.
 */
public class JobManager {

  private static final String TAG = "JobManager";

  /**
   * Up to four jobs run at once, and only from different queues or with no queue.
   */
  private static final int  RUNNER_COUNT      = 4;
  /**
   * Caps the doubling retry delay computed in onJobFinished.
   */
  private static final long MAX_BACKOFF       = TimeUnit.HOURS.toMillis(1);
  /**
   * Constraints and predicates send no signal when they change, so a job they hold back is looked
   * at again after 5 seconds.
   */
  private static final long RECHECK_INTERVAL  = TimeUnit.SECONDS.toMillis(5);

  private final Application                      application;
  private final JobDatabase                      jobDatabase;
  private final Map<String, Job.Factory>         jobFactories;
  private final Map<String, Constraint.Factory>  constraintFactories;
  private final Map<String, JobPredicate>         predicates;
  private final JsonDataSerializer               dataSerializer = new JsonDataSerializer();
  private final JobTracker                       jobTracker     = new JobTracker();
  /**
   * Live Job objects by id. A job added in this process keeps its object; after a restart
   * getInstance rebuilds it from its stored spec.
   */
  private final Map<String, Job>                 instances      = new HashMap<>();

  /**
   * @param predicates the predicate that gates the jobs of each factory key it is registered for
   */
  public JobManager(@NonNull Application application,
                    @NonNull Map<String, Job.Factory> jobFactories,
                    @NonNull Map<String, Constraint.Factory> constraintFactories,
                    @NonNull Map<String, JobPredicate> predicates)
  {
    this.application         = application;
    this.jobDatabase         = JobDatabase.getInstance(application);
    this.jobFactories        = jobFactories;
    this.constraintFactories = constraintFactories;
    this.predicates          = predicates;

    // Runs before any runner starts. nextJob skips every spec whose running flag is set.
    jobDatabase.resetRunning();

    for (int i = 0; i < RUNNER_COUNT; i++) {
      Thread runner = new Thread(this::runJobs, "JobRunner-" + i);
      // Each runner loops forever in runJobs, and as daemons they do not keep the process alive.
      runner.setDaemon(true);
      runner.start();
    }
  }

  public void add(@NonNull Job job) {
    // A one-stage chain holding one job, so the job depends on nothing.
    enqueue(Collections.singletonList(Collections.singletonList(job)));
  }

  /** Starts a chain: the jobs given to each then() run only after all jobs of the stage before. */
  public @NonNull Chain startChain(@NonNull Job job) {
    return new Chain(Collections.singletonList(job));
  }

  public @NonNull Chain startChain(@NonNull List<? extends Job> jobs) {
    return new Chain(jobs);
  }

  /**
   * A queued job is dropped and fails at once; a running one is marked canceled and fails when its
   * run ends.
   */
  public synchronized void cancel(@NonNull String id) {
    // A running job is only flagged here. runJobs turns its result into FAILURE after run returns,
    // and the job may check isCanceled to stop early.
    Job running = instances.get(id);
    if (running != null && jobTracker.getState(id) == JobTracker.JobState.RUNNING) {
      running.cancel();
      return;
    }

    JobSpec jobSpec = jobDatabase.getJobSpec(id);
    // A queued job is failed now, taking every job chained after it with it.
    if (jobSpec != null) fail(jobSpec);
  }

  /** Fails the job now, whether it is queued or running; a running job is also marked canceled. */
  public synchronized void forceToFailure(@NonNull String id) {
    JobSpec jobSpec = jobDatabase.getJobSpec(id);
    if (jobSpec == null) return;

    Job running = instances.get(id);
    // The running job keeps going on its thread. Its spec is deleted by fail, so onJobFinished
    // later finds no spec and only drops the instance.
    if (running != null) running.cancel();

    fail(jobSpec);
  }

  /** The job's state, or null for a job this manager does not know. */
  public synchronized @Nullable JobTracker.JobState getState(@NonNull String id) {
    // The tracker also remembers SUCCESS and FAILURE for finished jobs. After a restart it is
    // empty, so the stored spec decides between RUNNING and PENDING.
    JobTracker.JobState state = jobTracker.getState(id);
    if (state != null) return state;

    JobSpec jobSpec = jobDatabase.getJobSpec(id);
    if (jobSpec == null) return null;
    return jobSpec.isRunning() ? JobTracker.JobState.RUNNING : JobTracker.JobState.PENDING;
  }

  /**
   * Each job depends on the ids of the jobs the stage before it actually inserted. A dropped job
   * is never waited on. If a whole stage is dropped, the next stage depends on nothing.
   */
  private synchronized void enqueue(@NonNull List<List<? extends Job>> stages) {
    List<String> previousStage = Collections.emptyList();

    for (List<? extends Job> stage : stages) {
      List<String> currentStage = new ArrayList<>();

      for (Job job : stage) {
        Job.Parameters parameters = job.getParameters();

        // The count is taken before this job is stored. With a maximum of 1 and one job of that
        // factory already stored, the new job is dropped.
        if (parameters.getMaxInstances() != Job.Parameters.UNLIMITED &&
            jobDatabase.getJobCountForFactory(job.getFactoryKey()) >= parameters.getMaxInstances())
        {
          Log.w(TAG, "Already at the max instance count of " + job.getFactoryKey() + ", dropping job " + job.getId());
          continue;
        }

        // A context the caller already set is kept.
        if (job.context == null) job.setContext(application);

        // The serialized Data is stored with the spec, so getInstance can rebuild the job after a
        // restart.
        jobDatabase.insertJobSpec(new JobSpec(job.getId(),
                                              job.getFactoryKey(),
                                              parameters.getQueue(),
                                              parameters.getCreateTime(),
                                              parameters.getCreateTime(),
                                              0,
                                              parameters.getMaxAttempts(),
                                              parameters.getLifespan(),
                                              dataSerializer.serialize(job.serialize()),
                                              parameters.getConstraintKeys(),
                                              previousStage,
                                              parameters.getMessageId(),
                                              false));
        instances.put(job.getId(), job);
        jobTracker.update(job.getId(), JobTracker.JobState.PENDING);
        currentStage.add(job.getId());

        // Runs under the lock after the spec is stored, before the job can run.
        job.onAdded();
      }

      previousStage = currentStage;
    }

    // Wakes runners sleeping in nextJob so they see the new specs.
    notifyAll();
  }

  /**
   * run() is called without the lock, so enqueue and cancel keep working while a job runs.
   */
  private void runJobs() {
    while (true) {
      Job job = nextJob();

      Job.Result result;
      try {
        Log.i(TAG, "Running " + job.getFactoryKey() + " " + job.getId());
        result = job.run();
      } catch (Throwable t) {
        Log.w(TAG, "Job " + job.getFactoryKey() + " " + job.getId() + " threw", t);
        result = Job.Result.FAILURE;
      }

      // Cancellation wins over any result, even SUCCESS.
      onJobFinished(job, job.isCanceled() ? Job.Result.FAILURE : result);
    }
  }

  private synchronized @NonNull Job nextJob() {
    scan:
    while (true) {
      long now  = System.currentTimeMillis();
      long wait = Long.MAX_VALUE;

      List<JobSpec> jobSpecs   = jobDatabase.getAllJobSpecs();
      Set<String>   storedIds  = new HashSet<>();
      Set<String>   seenQueues = new HashSet<>();

      for (JobSpec jobSpec : jobSpecs) {
        storedIds.add(jobSpec.getId());
      }

      for (JobSpec jobSpec : jobSpecs) {
        // seenQueues.add returns false for later specs of the same queue, so only the first stored
        // spec of each queue is considered. If queue A holds a1 (running) and then a2, a1 claims A
        // and is skipped as running, and a2 is skipped as not first.
        boolean firstOfQueue = jobSpec.getQueueKey() == null || seenQueues.add(jobSpec.getQueueKey());

        if (jobSpec.isRunning() || !firstOfQueue) continue;

        // A job created at 1000 with a lifespan of 500 is failed once now reaches 1500.
        if (jobSpec.getLifespan() != Job.Parameters.IMMORTAL && now >= jobSpec.getCreateTime() + jobSpec.getLifespan()) {
          Log.w(TAG, "Job " + jobSpec.getFactoryKey() + " " + jobSpec.getId() + " outlived its lifespan");
          fail(jobSpec);
          // fail deleted specs, so the list in hand is stale and the scan starts over.
          continue scan;
        }

        // The job waits while any job it depends on is still stored. Its finish calls notifyAll,
        // so no timed wait is set.
        if (!Collections.disjoint(jobSpec.getDependsOn(), storedIds)) continue;

        if (jobSpec.getNextRunAttemptTime() > now) {
          // The runner sleeps no longer than the earliest retry time among the waiting specs.
          wait = Math.min(wait, jobSpec.getNextRunAttemptTime() - now);
          continue;
        }

        // A factory key with no registered predicate is not gated.
        JobPredicate predicate = predicates.get(jobSpec.getFactoryKey());
        // A constraint key with no factory counts as unmet, so the job keeps waiting.
        if (!constraintsMet(jobSpec) || (predicate != null && !predicate.shouldRun(jobSpec))) {
          wait = Math.min(wait, RECHECK_INTERVAL);
          continue;
        }

        Job job = getInstance(jobSpec);
        if (job == null) {
          Log.w(TAG, "No factory for " + jobSpec.getFactoryKey() + ", dropping job " + jobSpec.getId());
          fail(jobSpec);
          continue scan;
        }

        // The job is marked running before the lock is released, so no other runner picks the same
        // job.
        jobDatabase.markRunning(jobSpec.getId(), true);
        jobTracker.update(jobSpec.getId(), JobTracker.JobState.RUNNING);
        return job;
      }

      try {
        // wait() releases the monitor. With nothing time-bound pending it sleeps until some
        // notifyAll.
        if (wait == Long.MAX_VALUE) wait();
        else                        wait(wait);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  private synchronized void onJobFinished(@NonNull Job job, @NonNull Job.Result result) {
    JobSpec jobSpec = jobDatabase.getJobSpec(job.getId());

    // No spec means the job was already failed or cancelled by force while it ran, and fail has
    // already called its onFailure.
    if (jobSpec == null) {
      instances.remove(job.getId());
    } else if (result == Job.Result.SUCCESS) {
      jobDatabase.deleteJobSpecs(Collections.singletonList(job.getId()));
      instances.remove(job.getId());
      jobTracker.update(job.getId(), JobTracker.JobState.SUCCESS);
    } else if (result == Job.Result.RETRY) {
      // With maxAttempts of 3, the counter goes to 1 and then 2 (both retried), then 3, which
      // fails; that is three runs in all. With the default of 1, the first RETRY fails.
      int runAttempt = jobSpec.getRunAttempt() + 1;

      if (jobSpec.getMaxAttempts() != Job.Parameters.UNLIMITED && runAttempt >= jobSpec.getMaxAttempts()) {
        Log.w(TAG, "Job " + job.getFactoryKey() + " " + job.getId() + " ran out of attempts");
        fail(jobSpec);
      } else {
        // The delay is 1 s shifted left by the attempt count: 2 s, 4 s, and so on. The shift stops
        // at 12 so it cannot overflow; 4096 s is then capped to 3600 s.
        long backoff = Math.min(TimeUnit.SECONDS.toMillis(1) << Math.min(runAttempt, 12), MAX_BACKOFF);
        jobDatabase.updateForRetry(job.getId(), runAttempt, System.currentTimeMillis() + backoff);
        jobTracker.update(job.getId(), JobTracker.JobState.PENDING);
      }
    } else {
      fail(jobSpec);
    }

    notifyAll();
  }

  /** Drops the job and every job chained after it, telling each one it failed. */
  private void fail(@NonNull JobSpec failed) {
    // Walks by index while toFail grows, so dependents of dependents are gathered too, from a
    // snapshot taken before any deletion.
    List<JobSpec> toFail = new ArrayList<>();
    toFail.add(failed);

    List<JobSpec> remaining = jobDatabase.getAllJobSpecs();
    for (int i = 0; i < toFail.size(); i++) {
      String id = toFail.get(i).getId();
      for (JobSpec jobSpec : remaining) {
        if (jobSpec.getDependsOn().contains(id) && !toFail.contains(jobSpec)) toFail.add(jobSpec);
      }
    }

    List<String> ids = new ArrayList<>();
    for (JobSpec jobSpec : toFail) ids.add(jobSpec.getId());
    // Specs are deleted before any callback, so nextJob cannot start a job that is being failed.
    jobDatabase.deleteJobSpecs(ids);

    for (JobSpec jobSpec : toFail) {
      // A job known only from storage is rebuilt by its factory just to get onFailure. With no
      // factory there is no callback.
      Job job = getInstance(jobSpec);
      instances.remove(jobSpec.getId());
      jobTracker.update(jobSpec.getId(), JobTracker.JobState.FAILURE);

      if (job != null) {
        try {
          // A throw here is logged and skipped, so every other failed job in the chain still gets
          // its callback.
          job.onFailure();
        } catch (Throwable t) {
          Log.w(TAG, "onFailure of " + jobSpec.getFactoryKey() + " threw", t);
        }
      }
    }

    notifyAll();
  }

  private boolean constraintsMet(@NonNull JobSpec jobSpec) {
    for (String key : jobSpec.getConstraintKeys()) {
      Constraint.Factory factory = constraintFactories.get(key);
      // A new constraint is created and asked on every check.
      if (factory == null || !factory.create().isMet()) return false;
    }
    return true;
  }

  /** The instance added in this process, or one its factory rebuilds from the stored spec. */
  @SuppressWarnings("unchecked")
  private @Nullable Job getInstance(@NonNull JobSpec jobSpec) {
    Job job = instances.get(jobSpec.getId());
    if (job != null) return job;

    Job.Factory factory = jobFactories.get(jobSpec.getFactoryKey());
    if (factory == null) return null;

    // maxInstances is not stored in the spec, so a rebuilt job gets UNLIMITED. That only matters
    // in enqueue, which rebuilt jobs never pass through.
    Job.Parameters.Builder builder = new Job.Parameters.Builder(jobSpec.getId(), jobSpec.getCreateTime())
                                                       .setQueue(jobSpec.getQueueKey())
                                                       .setMaxAttempts(jobSpec.getMaxAttempts())
                                                       .setLifespan(jobSpec.getLifespan())
                                                       .setMessageId(jobSpec.getMessageId());
    for (String key : jobSpec.getConstraintKeys()) builder.addConstraint(key);

    job = factory.create(builder.build(), dataSerializer.deserialize(jobSpec.getSerializedData()));
    job.setContext(application);
    // Cached so later calls for this id return the same object.
    instances.put(jobSpec.getId(), job);
    return job;
  }

  /**
   * Nothing is stored until enqueue() is called. Each stage waits for every inserted job of the
   * stage before it.
   */
  public final class Chain {

    private final List<List<? extends Job>> stages = new ArrayList<>();

    private Chain(@NonNull List<? extends Job> first) {
      stages.add(first);
    }

    public @NonNull Chain then(@NonNull Job job) {
      stages.add(Collections.singletonList(job));
      return this;
    }

    public @NonNull Chain then(@NonNull List<? extends Job> jobs) {
      stages.add(jobs);
      return this;
    }

    public void enqueue() {
      // The whole chain is inserted under one lock, so no runner sees a partly stored chain.
      JobManager.this.enqueue(stages);
    }
  }
}
