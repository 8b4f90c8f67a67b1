/*
 * Tests for JobManager retries and chains. CountingJob throws an IOException on its first failures
 * runs and succeeds after that. Whether a failed run is retried comes from the retry flag. The ran
 * latch reaches zero on the first successful run, and failed is released by onFailure. Both tests
 * submit through the app's JobManager and wait on these latches or poll the job state.
 */
package org.velreno.securesms.jobmanager

import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.BaseJob

@RunWith(RobolectricTestRunner::class)
class JobManagerTest {

  /** Fails with an IOException (retried) until it has run [failures] times. */
  class CountingJob(parameters: Parameters, private val failures: Int, private val retry: Boolean) : BaseJob(parameters) {
    /**
     * Counts down once per run, so it reaches zero at run failures + 1. With failures = 1 that is
     * the second run.
     */
    val ran = CountDownLatch(failures + 1)
    val failed = CountDownLatch(1)
    var runs = 0

    override fun onRun() {
      runs++
      ran.countDown()
      // With failures = 1, run 1 throws "attempt 1" and run 2 returns normally.
      if (runs <= failures) throw IOException("attempt $runs")
    }

    override fun onShouldRetry(e: Exception): Boolean = retry
    override fun onFailure() = failed.countDown()
    override fun serialize(): Data = Data.Builder().putLong("message_id", 7).build()
    override fun getFactoryKey(): String = "CountingJob"
  }

  private fun parameters(queue: String, attempts: Int) =
    Job.Parameters.Builder().setQueue(queue).setMaxAttempts(attempts).setMessageId(7).build()

  @Test
  fun aJobThatAsksToRetryRunsAgainUntilItSucceeds() {
    // Three attempts are allowed and only one fails, so the job succeeds on its second run.
    val job = CountingJob(parameters("q", 3), failures = 1, retry = true)
    ApplicationDependencies.getJobManager().add(job)

    assertTrue(job.ran.await(10, TimeUnit.SECONDS))
    // The latch reaching zero does not mean the SUCCESS state is recorded yet, so the state is
    // polled.
    waitFor { ApplicationDependencies.getJobManager().getState(job.id) == JobTracker.JobState.SUCCESS }
    assertEquals(2, job.runs)
  }

  @Test
  fun aFailedJobFailsTheJobsChainedAfterIt() {
    // A single attempt and no retry, so the first job fails after its one run.
    val first = CountingJob(parameters("a", 1), failures = 1, retry = false)
    val second = CountingJob(parameters("b", 1), failures = 0, retry = false)

    ApplicationDependencies.getJobManager().startChain(first).then(second).enqueue()

    // The second job is never run, but its onFailure still releases the latch because the job
    // before it in the chain failed.
    assertTrue(second.failed.await(10, TimeUnit.SECONDS))
    assertEquals(1, first.runs)
    assertEquals(0, second.runs)
    assertEquals(JobTracker.JobState.FAILURE, ApplicationDependencies.getJobManager().getState(second.id))
  }

  /**
   * Polls every 20 ms for up to 10 seconds, then asserts once more so a timeout fails the test.
   */
  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    assertTrue(condition())
  }
}
