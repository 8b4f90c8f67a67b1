/*
 * Tests that ForwardJob sends an existing message to another account. Each test registers the app
 * and two other accounts on the test server. It then stores a message: a text sent to the first
 * account, or a picture received from it. It enqueues a ForwardJob to the second account and waits
 * until the server holds exactly one envelope for that account. received decrypts that envelope
 * with the second account's store, and the test checks the body or the attachment pointer. The
 * text test also checks the copy stored in the new local thread.
 */
package org.velreno.securesms.jobs

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.attachments.Attachment
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.mms.IncomingMediaMessage
import org.velreno.securesms.providers.BlobProvider
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.sms.OutgoingEncryptedMessage
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.crypto.SignalServiceCipher
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.push.SignalServiceAddress

@RunWith(RobolectricTestRunner::class)
class ForwardJobTest {

  private val app = RuntimeEnvironment.getApplication()

  /**
   * Returns the first non-null value seen within 10 seconds, polling every 20 ms. Otherwise it
   * throws AssertionError.
   */
  private fun <T> waitFor(value: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
      value()?.let { return it }
      Thread.sleep(20)
    }
    throw AssertionError("timed out")
  }

  private fun received(other: TestAccounts.Other, envelope: SignalServiceEnvelope): SignalServiceDataMessage {
    val cipher = SignalServiceCipher(SignalServiceAddress(other.number), other.store)
    // The envelope content is decrypted first, and that result goes with the envelope to the
    // second decrypt. get() throws if no data message is present.
    return cipher.decrypt(app, envelope, cipher.decrypt(envelope, envelope.content)).dataMessage.get()
  }

  @Test
  fun aForwardedTextIsStoredInTheNewConversationAndArrivesForTheOtherAccount() {
    TestAccounts.registerApp(app)
    val first = TestAccounts.other(app)
    val second = TestAccounts.other(app)
    val server = TestAccounts.server(app)
    val thread = MessageSender.send(app, OutgoingEncryptedMessage(Recipient.from(app, Address.fromSerialized(first.number), false), "forward me", 0, false), -1, null)
    // single() requires that the send stored exactly one message in the returned thread.
    val original = DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(thread, 0, 10).single()

    // The job gets one recipient and one message id. The boolean arrays hold false here and true
    // in the picture test, whose id is an MMS message.
    ApplicationDependencies.getJobManager().add(ForwardJob(app, arrayOf(second.number), longArrayOf(original.id), arrayOf(""),
                                                           booleanArrayOf(false), booleanArrayOf(false), null))

    // singleOrNull stays null until exactly one envelope is pending for the second account.
    val envelope = waitFor { server.pending(server.account(second.number)!!, 1).singleOrNull() }
    assertEquals("forward me", received(second, envelope).body.get())
    // The forward goes into the second account's own thread, which must hold just the forwarded
    // copy.
    val forwardThread = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(second.number))
    assertEquals("forward me", DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(forwardThread, 0, 10).single().body)
  }

  @Test
  fun aReceivedPictureForwardedArrivesForTheOtherAccount() {
    TestAccounts.registerApp(app)
    val first = TestAccounts.other(app)
    val second = TestAccounts.other(app)
    val server = TestAccounts.server(app)
    // 3000 bytes whose values repeat every 256, since toByte wraps.
    val bytes = ByteArray(3000) { it.toByte() }
    // The attachment is backed by an in-memory blob, and its declared size equals the byte count.
    val photo = UriAttachment(BlobProvider.getInstance().forData(bytes).createForSingleSessionInMemory(), null, "image/jpeg", 0, bytes.size.toLong(),
                              10, 10, "photo.jpg", null, false, false, 0.0, null, null, false, null, false, null, null, null)
    // Stored as received from the first account; get() unwraps the result, whose messageId is
    // forwarded.
    val picture = DatabaseFactory.getMmsDatabase(app).insertSecureDecryptedMessageInbox(null, IncomingMediaMessage(Address.fromSerialized(first.number),
      Optional.absent(), "", 2000, listOf<Attachment>(photo), -1, 0, false, false, 2000, null, false), -1).get()

    ApplicationDependencies.getJobManager().add(ForwardJob(app, arrayOf(second.number), longArrayOf(picture.messageId), arrayOf(""),
                                                           booleanArrayOf(true), booleanArrayOf(false), null))

    val envelope = waitFor { server.pending(server.account(second.number)!!, 1).singleOrNull() }
    // The attachment arrives as a pointer, and its size must equal the original byte count.
    val pointer = received(second, envelope).attachments.get().single().asPointer()
    assertEquals("image/jpeg", pointer.contentType)
    assertEquals(bytes.size, pointer.size.get())
  }
}
