/*
 * Saves a broadcast list through the view model and checks two results: the local database row and
 * the sync message sent to the account's second device. A second device is added to the account on
 * the test server first, so the save has a device to sync to.
 */
package org.velreno.securesms.v2.scenes.broadcast

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.broadcastMessaging.BroadcastMessageManager
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope

@RunWith(RobolectricTestRunner::class)
class NewBroadcastViewModelTest {

  @Test
  fun aSavedBroadcastIsStoredAndItsListReachesOurOtherDevice() {
    val app = RuntimeEnvironment.getApplication()
    val number = TestAccounts.registerApp(app)
    val other = TestAccounts.other(app).number
    val server = TestAccounts.server(app)
    val account = server.account(number)!!
    // Sets the verification code to "1", the same value then passed to addDevice.
    account.verificationCode = "1"
    val otherDevice = server.addDevice(account, "1", "pw2")

    // runBlocking waits for the suspending save to finish before the database is read.
    runBlocking { NewBroadcastViewModel(app).saveBroadcastListInIO(listOf(other), "Team", "b-1") }

    assertEquals(other, DatabaseFactory.getBroadcastDatabase(app).getBroadcast("b-1")!!.members)
    val end = System.currentTimeMillis() + 10_000
    var sync: SignalServiceEnvelope? = null
    // Polls the second device's queue every 20 ms for up to 10 seconds for the first
    // broadcast-list sync envelope; on timeout sync stays null and the !! below fails.
    while (sync == null && System.currentTimeMillis() < end) {
      sync = server.pending(account, otherDevice).firstOrNull { it.type == SignalServiceEnvelope.SYNC_BROADCAST_LIST }
      Thread.sleep(20)
    }
    val list = BroadcastMessageManager.getBroadcastMessage(sync!!)!!
    assertEquals("Team", list.title)
    assertEquals(listOf(other), list.recipients)
  }
}
