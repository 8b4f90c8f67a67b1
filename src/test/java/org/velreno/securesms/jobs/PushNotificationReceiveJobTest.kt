package org.velreno.securesms.jobs

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.push.SignalServiceAddress

@RunWith(RobolectricTestRunner::class)
class PushNotificationReceiveJobTest {

  private val app = RuntimeEnvironment.getApplication()

  private fun <T> waitFor(value: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
      value()?.let { return it }
      ShadowLooper.idleMainLooper()
      Thread.sleep(50)
    }
    throw AssertionError("timed out")
  }

  @Test
  fun comingToTheForegroundReceivesDecryptsAndStoresAText() {
    val me = TestAccounts.registerApp(app)
    TextSecurePreferences.setPushRegistered(app, true)
    val other = TestAccounts.other(app)
    other.sender.sendMessage(SignalServiceAddress(me), SignalServiceDataMessage.newBuilder().withTimestamp(1000).withBody("hello there").build())

    Robolectric.buildActivity(Activity::class.java).setup()

    val record = waitFor {
      val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(other.number))
      DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).singleOrNull()
    }
    assertEquals("hello there", record.body)
    assertTrue(record.isSecure)
    // Acknowledged: the service no longer holds it.
    waitFor { TestAccounts.server(app).pending(TestAccounts.server(app).account(me)!!, 1).takeIf { it.isEmpty() } }
  }
}
