/*
 * Exercises PinnedMessageManager across two accounts that share one app: TwoAccounts switches the
 * local identity with become and provides a test server and a polling waitUntil. The first test
 * sends a group message as Alice, receives it as Bob, pins it as Alice, clears the pin on Bob's
 * side, and checks that Bob's device gets the pin back from the group's update. The second test
 * pins a message Bob's device lacks and uses PinnedMessageCallback change counts to check that
 * handling the pin stops raising changes. Both tests share one app and database, so each become
 * decides which account later calls act as.
 */
package org.velreno.securesms.pinnedmessage

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.velreno.securesms.conversation.PinnedMessageCallback
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.exam.TwoAccounts
import org.velreno.securesms.jobs.PushNotificationReceiveJob
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.sms.OutgoingEncryptedMessage
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.push.PinMessageActionTypes
import org.whispersystems.signalservice.internal.push.PinMessageDTO
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class PinnedMessageTest {

  private val accounts = TwoAccounts()
  private val app = accounts.app
  private val pins = PinnedMessageManager()

  @Test
  fun aMessagePinnedByOneMemberShowsPinnedForTheOther() {
    // The group includes Bob, so his queue receives what Alice sends to it.
    val groupId = accounts.group(accounts.bob)
    val group = Recipient.from(app, Address.fromSerialized(groupId), false)
    val sentThread = MessageSender.send(app, OutgoingEncryptedMessage(group, "meet at five", 0, false), -1, null)
    val message = DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(sentThread, 0, 10).single()

    // Bob's device gets Alice's message once it is sent.
    accounts.waitUntil { accounts.server.pending(accounts.server.account(accounts.bob)!!, 1).isNotEmpty() }
    accounts.become(accounts.bob)
    // Alice's sent copy is removed so that only the copy Bob receives remains in the thread; the
    // sender check at the end depends on this.
    DatabaseFactory.getSmsDatabase(app).deleteMessage(message.id)
    // With Bob registered and an activity started, the test then waits for the message to land in
    // the group thread.
    TextSecurePreferences.setPushRegistered(app, true)
    Robolectric.buildActivity(Activity::class.java).setup()
    val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdFor(group)
    accounts.waitUntil { DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).isNotEmpty() }
    accounts.waitUntil { accounts.server.pending(accounts.server.account(accounts.bob)!!, 1).isEmpty() } // acknowledged as Bob, after it is stored

    accounts.become(accounts.alice)
    // Pinned as Alice by the message's sent time and the group id; the wait below sees the pin on
    // Alice's side first.
    pins.pinMessage(true, false, threadId, message.dateSent, groupId, false, app)
    accounts.waitUntil { pins.getPinnedMessages(threadId, app).isNotEmpty() }

    // Bob's device holds no pin until the group's update arrives.
    accounts.become(accounts.bob)
    // Clearing the pin locally leaves the queued receive job as the only way it can come back.
    DatabaseFactory.getSmsDatabase(app).updatePinMessageStatus(threadId, message.dateSent, false)
    ApplicationDependencies.getJobManager().add(PushNotificationReceiveJob())

    accounts.waitUntil { pins.getPinnedMessages(threadId, app).isNotEmpty() }
    assertEquals(listOf("meet at five"), pins.getPinnedMessages(threadId, app).map { it.body })
    // The sender check shows the stored copy is the one received from Alice.
    assertEquals(accounts.alice, DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).single { it.body == "meet at five" }.individualRecipient.address.serialize())
  }

  @Test
  fun aPinOfAMessageThisDeviceLacksIsFetchedOnceAndNotOverAndOver() {
    val changes = AtomicInteger()
    // Counts every pin change notification.
    val listener = PinnedMessageCallback.Listener { changes.incrementAndGet() }
    PinnedMessageCallback.addListener(listener)
    val threads = DatabaseFactory.getThreadDatabase(app)
    // Pins by timestamp 12_345 in the chat with Bob, where no message has that time, and waits for
    // exactly one change notification.
    pins.pinMessage(false, false, threads.getThreadIdFor(Recipient.from(app, Address.fromSerialized(accounts.bob), false)), 12_345, accounts.bob, false, app)
    accounts.waitUntil { changes.get() == 1 }

    // Bob's device never got the pinned message, so it asks the server for the chat's pins.
    accounts.become(accounts.bob)
    val bobsThread = threads.getThreadIdFor(Recipient.from(app, Address.fromSerialized(accounts.alice), false))
    // The DTO carries the CREATE action, both accounts' numbers and the same 12_345 timestamp.
    pins.handleIndividualPinnedMessage(bobsThread, PinMessageDTO(PinMessageActionTypes.CREATE.ordinal, 0, accounts.alice, accounts.bob, 12_345), app)
    // The count is taken after two seconds and again one second later; equal counts show that
    // handling has settled instead of repeating.
    Thread.sleep(2_000)
    val settled = changes.get()
    Thread.sleep(1_000)
    // Removed before the assert so the listener does not stay registered after a passing run.
    PinnedMessageCallback.removeListener(listener)
    assertEquals(settled, changes.get())
  }
}
