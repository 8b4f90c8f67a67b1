/*
 * Checks that broadcast-list sync envelopes from a second device of the same account first create
 * and then delete the list on this device. sync() puts one envelope on the server for device 1
 * only, then queues PushNotificationReceiveJob so this device fetches and handles it. waitFor then
 * polls the broadcast database until the expected state appears.
 */
package org.velreno.securesms.broadcastMessaging

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.PushNotificationReceiveJob
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.testing.TestAccounts.waitFor
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.internal.push.BroadcastListInfoActionType
import org.whispersystems.signalservice.internal.push.http.BroadcastListDto

@RunWith(RobolectricTestRunner::class)
class BroadcastMessageManagerTest {

  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun aListMadeAndDeletedOnOurOtherDeviceIsMadeAndDeletedHere() {
    val me = TestAccounts.registerApp(app)
    TextSecurePreferences.setPushRegistered(app, true)
    val server = TestAccounts.server(app)
    val account = server.account(me)!!
    // addDevice is given this same code when linking the second device.
    account.verificationCode = "1"
    val otherDevice = server.addDevice(account, "1", "pw2")
    // The numbers of two newly made accounts become the list's members.
    val members = listOf(TestAccounts.other(app).number, TestAccounts.other(app).number)
    // What the other device's PushBroadcastMessageSendJob sends its sibling devices.
    fun sync(type: BroadcastListInfoActionType) {
      server.deliver(me, SignalServiceEnvelope.SYNC_BROADCAST_LIST, me, otherDevice, System.currentTimeMillis(),
                     JsonUtils.toJson(BroadcastListDto("b-9", "Duty roster", members, type.ordinal)).toByteArray(), onlyDevice = 1)
      // Delivery only queues the envelope on the server. This job makes this device fetch it.
      ApplicationDependencies.getJobManager().add(PushNotificationReceiveJob())
    }

    sync(BroadcastListInfoActionType.UPDATE)
    val list = waitFor { DatabaseFactory.getBroadcastDatabase(app).getBroadcast("b-9") }
    assertEquals("Duty roster", list.title)
    // Members are stored as one comma-joined string, so the check splits it and compares sets,
    // ignoring order.
    assertEquals(members.toSet(), list.members.split(",").toSet())

    sync(BroadcastListInfoActionType.DELETE)
    // waitFor stops only on non-null, so a missing list maps to true and a list still present maps
    // to null.
    waitFor { DatabaseFactory.getBroadcastDatabase(app).getBroadcast("b-9").let { if (it == null) true else null } }
  }
}
