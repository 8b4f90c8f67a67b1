/*
 * Checks that StatusColorRefreshJob copies status colours published on the test server into the
 * local status colour table. The test publishes one colour, queues the job, and polls the table
 * for up to ten seconds.
 */
package org.velreno.securesms.jobs

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.signalservice.internal.push.http.StatusColorDTO

@RunWith(RobolectricTestRunner::class)
class StatusColorRefreshJobTest {

  @Test
  fun theQueuedRefreshStoresTheServersStatusColours() {
    val app = RuntimeEnvironment.getApplication()
    TestAccounts.registerApp(app)
    TestAccounts.server(app).services.publishStatusColors(listOf(StatusColorDTO("1", "#00AA00", mapOf("en" to "Available"))))

    ApplicationDependencies.getJobManager().add(StatusColorRefreshJob())

    val table = DatabaseFactory.getStatusColorDatabase(app)
    val end = System.currentTimeMillis() + 10_000
    while (table.getColorForAbout("Available") == null && System.currentTimeMillis() < end) Thread.sleep(20)
    // The wait looks up "Available" but the assert looks up "available", so the test also requires
    // the lookup to find the published label in lower case.
    assertEquals("#00AA00", table.getColorForAbout("available"))
  }
}
