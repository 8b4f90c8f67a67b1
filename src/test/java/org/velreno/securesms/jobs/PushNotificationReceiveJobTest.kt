/*
 * Tests message receipt when the app comes to the foreground. Each foreground step is setup() on a
 * plain Activity after the push-registered flag is set. TestAccounts.become switches the single
 * app between accounts, so one test can send as Alice and receive as Bob. The cases are a direct
 * text, a group another device made, and scheduled texts to a contact and to a group. waitFor
 * polls until its lambda returns non-null, so each check waits for stored rows.
 */
package org.velreno.securesms.jobs

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.conversation.scheduledmessage.ScheduledMessageManager
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.IdentityDatabase
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupCache
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.maliciouslink.DangerousUrls
import org.velreno.securesms.maliciouslink.MaliciousLinkDatabase
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.testing.TestAccounts.waitFor
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.internal.push.GroupPermission
import org.whispersystems.signalservice.internal.push.ScheduledMessageChatTypes

@RunWith(RobolectricTestRunner::class)
class PushNotificationReceiveJobTest {

  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun comingToTheForegroundReceivesDecryptsAndStoresAText() {
    val me = TestAccounts.registerApp(app)
    TextSecurePreferences.setPushRegistered(app, true)
    val other = TestAccounts.other(app)
    other.sender.sendMessage(SignalServiceAddress(me), SignalServiceDataMessage.newBuilder().withTimestamp(1000).withBody("hello there").build())

    // setup() on a plain Activity is the foreground step that starts receiving.
    Robolectric.buildActivity(Activity::class.java).setup()

    // The thread must hold exactly one message, the received text.
    val record = waitFor {
      val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(other.number))
      DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).singleOrNull()
    }
    assertEquals("hello there", record.body)
    assertTrue(record.isSecure)
    // Acknowledged: the service no longer holds it.
    waitFor { TestAccounts.server(app).pending(TestAccounts.server(app).account(me)!!, 1).takeIf { it.isEmpty() } }
  }

  /** Alice makes the group "Team" with Bob; their numbers and the group's id. */
  private fun aliceMakesATeamWithBob(): Triple<String, String, String> {
    val alice = TestAccounts.newNumber()
    val bob = TestAccounts.newNumber()
    TestAccounts.become(app, bob)
    // Bob is set up first so his account exists, and Alice, set up last, creates the group with
    // Bob as the only invited member.
    TestAccounts.become(app, alice)
    return Triple(alice, bob, GroupManagerV2.processOutgoingUpdateMessage(app, null, null, setOf(Recipient.from(app, Address.fromSerialized(bob), false)),
                                                                          "Team", null, GroupActionTypes.CREATE, "", GroupPermission(), false).groupId)
  }

  @Test
  fun aGroupMadeByAnotherAccountIsReceivedAndShowsForItsMember() {
    // Alice's number is not needed here.
    val (_, bob, groupId) = aliceMakesATeamWithBob()
    // Bob's device is another one: what Alice's holds of the group is not there.
    DatabaseFactory.getGroupDatabase(app).removeGroup(groupId)
    GroupCache.deleteGroupKey(groupId)
    GroupCache.deleteGroupHistory(groupId)
    TestAccounts.become(app, bob)
    TextSecurePreferences.setPushRegistered(app, true)

    Robolectric.buildActivity(Activity::class.java).setup()

    // orNull keeps the lambda returning null until the group row exists.
    val group = waitFor { DatabaseFactory.getGroupDatabase(app).getGroup(groupId).orNull() }
    assertEquals("Team", group.title)
    assertTrue(group.members.contains(Address.fromSerialized(bob)))
  }

  @Test
  fun aScheduledTextGoesOutWhenDueAndArrivesWithTheLinkItsSenderFlagged() {
    val alice = TestAccounts.newNumber()
    val bob = TestAccounts.newNumber()
    TestAccounts.become(app, bob)
    TestAccounts.become(app, alice)
    // Each side holds the other's identity key, as a conversation between them leaves it.
    for (number in listOf(alice, bob)) {
      // Both identities go into the one shared database from the server's records, so either
      // account can send to the other.
      DatabaseFactory.getIdentityDatabase(app).saveIdentity(Address.fromSerialized(number), IdentityKey(TestAccounts.server(app).account(number)!!.identityKey, 0),
                                                            IdentityDatabase.VerifiedStatus.DEFAULT, true, 0, true)
    }
    // The link list the app fills at launch; the sender's check flags the link against it.
    waitFor { MaliciousLinkDatabase.getInstance(app).version.takeIf { it >= 0 } }
    // Due 1.5 seconds from now.
    val due = System.currentTimeMillis() + 1500
    ScheduledMessageManager(app).createScheduledMessage(Recipient.from(app, Address.fromSerialized(bob), false), ScheduledMessageChatTypes.INDIVIDUAL,
                                                        "see you at noon: http://phishing.example.org/login", alice, bob, due)
    // Waits until the scheduled row for Bob is stored.
    waitFor { DatabaseFactory.getScheduledTable(app).getScheduledMessages(bob).singleOrNull() }
    TextSecurePreferences.setPushRegistered(app, true)
    // Not yet due: the service holds it.
    assertTrue(TestAccounts.server(app).pending(TestAccounts.server(app).account(bob)!!, 1).isEmpty())

    // Released, it leaves the scheduling device's scheduled list and shows there as sent.
    Thread.sleep(due - System.currentTimeMillis() + 100)
    // The sleep before this lasts until about 100 ms past due, so the foreground step happens
    // after release.
    val onScreen = Robolectric.buildActivity(Activity::class.java).setup()
    // Matches only once the single message is marked sent and Bob's scheduled list is empty.
    val sent = waitFor {
      val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(bob))
      DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).singleOrNull()
        ?.takeIf { it.isSent && DatabaseFactory.getScheduledTable(app).getScheduledMessages(bob).isEmpty() }
    }
    assertEquals("see you at noon: http://phishing.example.org/login", sent.body)
    assertTrue(sent.isOutgoing)

    // Alice's screen is paused and stopped before the switch, and a new activity brings Bob's side
    // to the foreground.
    onScreen.pause().stop()
    TestAccounts.become(app, bob)
    Robolectric.buildActivity(Activity::class.java).setup()

    val record = waitFor {
      val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(alice))
      DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).singleOrNull()
    }
    assertEquals("see you at noon: http://phishing.example.org/login", record.body)
    // dangerousUrls is stored serialized and must deserialize to just the flagged link.
    assertEquals(listOf("http://phishing.example.org/login"), DangerousUrls.deserialize(record.dangerousUrls))
  }

  @Test
  fun aScheduledTextToAGroupGoesOutWhenDueAndShowsForItsMember() {
    // The group's address is the recipient and its id the target, with the GROUP_V2 chat type.
    val (alice, bob, group) = aliceMakesATeamWithBob()
    val due = System.currentTimeMillis() + 1500
    ScheduledMessageManager(app).createScheduledMessage(Recipient.from(app, Address.fromSerialized(group), false), ScheduledMessageChatTypes.GROUP_V2,
                                                        "lunch at one", alice, group, due)
    waitFor { DatabaseFactory.getScheduledTable(app).getScheduledMessages(group).singleOrNull() }
    // The switch to Bob happens before the due time, so Bob's device is the one that receives it.
    TestAccounts.become(app, bob)
    TextSecurePreferences.setPushRegistered(app, true)

    Thread.sleep(due - System.currentTimeMillis() + 100)
    Robolectric.buildActivity(Activity::class.java).setup()

    // Bob's device checks Alice's signature over the sealed text before it opens it with the group's key.
    val record = waitFor {
      val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(group))
      // Matched by body rather than single(), so other rows in the group's thread do not matter.
      DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).firstOrNull { it.body == "lunch at one" }
    }
    // The stored message records Alice as its individual sender.
    assertEquals(alice, record.individualRecipient.address.serialize())
  }
}
