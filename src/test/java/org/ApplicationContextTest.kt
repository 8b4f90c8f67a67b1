/*
 * Boots the app's real application under Robolectric. Checks that it is ApplicationContext and
 * that it created the SQLCipher database file. Then checks that the job manager stores an added
 * job under its message id and runs it once released.
 */
package org

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.database.JobDatabase
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.jobs.BaseJob

@RunWith(RobolectricTestRunner::class)
class ApplicationContextTest {

  class MarkerJob(parameters: Parameters) : BaseJob(parameters) {
    /**
     * release holds onRun so the stored job can be checked before it runs; ran signals that onRun
     * finished.
     */
    val release = CountDownLatch(1)
    val ran = CountDownLatch(1)
    override fun onRun() {
      // The wait is capped at 10 seconds, so the run still finishes if release never comes.
      release.await(10, TimeUnit.SECONDS)
      ran.countDown()
    }
    override fun onShouldRetry(e: Exception) = false
    override fun onFailure() {}
    override fun serialize(): Data = Data.EMPTY
    override fun getFactoryKey() = "MarkerJob"
  }

  @Test
  fun appStartsCreatesTheDatabaseAndRunsAQueuedJob() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(app is ApplicationContext)
    assertTrue(app.databaseList().contains(SQLCipherOpenHelper.DATABASE_NAME))

    val job = MarkerJob(Job.Parameters.Builder().setMessageId(5).build())
    ApplicationDependencies.getJobManager().add(job)
    // This is checked before release, while onRun is still blocked, so the job is still stored.
    assertEquals(listOf(job.id), JobDatabase.getInstance(app).getJobIdListForMessageId(5))
    job.release.countDown()

    assertTrue(job.ran.await(10, TimeUnit.SECONDS))
  }
}
