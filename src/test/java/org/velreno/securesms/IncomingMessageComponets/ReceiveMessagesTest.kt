package org.velreno.securesms.IncomingMessageComponets

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.crypto.storage.SignalProtocolStoreImpl
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupCache
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.jobs.PushProcessMessageJob
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.Base64
import org.whispersystems.signalservice.api.crypto.SignalServiceCipher
import org.whispersystems.signalservice.api.messages.SignalServiceContent
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.internal.push.GroupPermission

@RunWith(RobolectricTestRunner::class)
class ReceiveMessagesTest {

  private val app = RuntimeEnvironment.getApplication()

  private fun received() = ApplicationDependencies.getSignalServiceMessageReceiver().retrieveMessages()
    .map { IncomingSignalServiceMessage(Recipient.from(app, Address.fromExternal(app, it.source), false), it) }

  @Test
  fun aTextFromAnotherAccountIsDecryptedAndStoredInItsConversation() {
    val me = TestAccounts.registerApp(app)
    val other = TestAccounts.other(app)
    other.sender.sendMessage(SignalServiceAddress(me), SignalServiceDataMessage.newBuilder().withTimestamp(1000).withBody("hello there").build())

    val messages = received()
    val cipher = SignalServiceCipher(SignalServiceAddress(me), SignalProtocolStoreImpl(app))
    messages.forEach { it.setContent(cipher.decrypt(app, it.envelope, cipher.decrypt(it.envelope, it.envelope.content))) }
    PushProcessMessageJob(app).process(messages)

    val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(other.number))
    val record = DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).single()
    assertEquals("hello there", record.body)
    assertTrue(record.isSecure)
  }

  @Test
  fun aGroupMadeByOneAccountShowsForItsMember() {
    val alice = TestAccounts.newNumber()
    val bob = TestAccounts.newNumber()
    TestAccounts.become(app, bob)
    TestAccounts.become(app, alice)
    val result = GroupManagerV2.processOutgoingUpdateMessage(app, null, null, setOf(Recipient.from(app, Address.fromSerialized(bob), false)),
                                                             "Team", null, GroupActionTypes.CREATE, "", GroupPermission(), false)
    // Bob's device is another one: what Alice's holds of the group is not there.
    DatabaseFactory.getGroupDatabase(app).removeGroup(result.groupId)
    GroupCache.deleteGroupKey(result.groupId)
    GroupCache.deleteGroupHistory(result.groupId)

    TestAccounts.become(app, bob)
    val update = received().single { it.envelope.isGroupV2Update }
    val plaintext = GroupManagerV2.processIncomingUpdateMessageDecrypt(app, update.envelope.content, update.envelope.source)
    update.setContent(SignalServiceContent(SignalServiceDataMessage(update.envelope.timestamp, Base64.encodeBytes(plaintext), true, false, null)))
    PushProcessMessageJob(app).process(listOf(update))

    val group = DatabaseFactory.getGroupDatabase(app).getGroup(result.groupId).get()
    assertEquals("Team", group.title)
    assertTrue(group.members.contains(Address.fromSerialized(bob)))
    assertTrue(DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(result.groupId)) != -1L)
  }
}
