/*
 * Sends a 2,500,000-byte photo with a body, size, dimensions, caption and digest from the
 * registered account to a second test account. It decrypts what reaches that account on the test
 * server and checks that the attachment pointer carries those values. The other account then sends
 * the same pointer back. The message is decrypted with this app's protocol store and handed to
 * PushProcessMessageJob, and the test waits until the stored attachment has downloaded with bytes
 * identical to the originals.
 */
package org.velreno.securesms.sms

import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.IncomingMessageComponets.IncomingSignalServiceMessage
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.crypto.storage.SignalProtocolStoreImpl
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.AttachmentDatabase
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.jobs.PushProcessMessageJob
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.signalservice.api.crypto.SignalServiceCipher
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class SendMediaTest {

  private val app = RuntimeEnvironment.getApplication()

  /**
   * Polls every 100 ms for up to 30 seconds and returns the first non-null result. A null result
   * means not yet, so callers turn a false condition into null with takeIf; after the deadline it
   * throws AssertionError.
   */
  private fun <T> waitFor(what: () -> T?): T {
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
      what()?.let { return it }
      Thread.sleep(100)
    }
    throw AssertionError("timed out")
  }

  @Test
  fun aMediaMessageGoesOutInChunksAndItsAttachmentDownloadsWhereItArrives() {
    val me = TestAccounts.registerApp(app)
    val other = TestAccounts.other(app)
    val server = TestAccounts.server(app)
    // Random bytes, so the final comparison can only pass if every byte made the round trip; the
    // pointer's size must equal this count.
    val bytes = Random.nextBytes(2_500_000)
    val file = File(app.cacheDir, "photo.jpg").apply { writeBytes(bytes) }
    val recipient = Recipient.from(app, Address.fromSerialized(other.number), false)
    // Width 640, height 480, caption "the view" and digest {7, 7} are the values checked on the
    // pointer after sending.
    val attachment = UriAttachment(Uri.fromFile(file), null, "image/jpeg", AttachmentDatabase.TRANSFER_PROGRESS_STARTED, bytes.size.toLong(),
                                   640, 480, "photo.jpg", null, false, false, 0.0, null, null, false, "the view", false, null, null, byteArrayOf(7, 7))

    MessageSender.send(app, OutgoingMediaMessage(recipient, "look", listOf(attachment), 5000, -1, 0, 2, null, null, null, false, null,
                                                 false, false, 0, null, null, null, false, 0, null, false), -1, null)

    // The other account gets a pointer to the uploaded chunks.
    val envelope = waitFor { server.pending(server.account(other.number)!!, 1).firstOrNull { it.source == me } }
    val cipher = SignalServiceCipher(SignalServiceAddress(other.number), other.store)
    // The envelope is decrypted with the other account's own store, since it was addressed to that
    // account.
    val sent = cipher.decrypt(app, envelope, cipher.decrypt(envelope, envelope.content)).dataMessage.get()
    assertEquals("look", sent.body.get())
    val pointer = sent.attachments.get().single().asPointer()
    assertEquals(bytes.size, pointer.size.get())
    assertEquals(listOf(640, 480, "the view"), listOf(pointer.width, pointer.height, pointer.caption.orNull()))
    assertArrayEquals(byteArrayOf(7, 7), pointer.digest.orNull())

    // It passes the attachment back; this account stores it and downloads its bytes.
    other.sender.sendMessage(SignalServiceAddress(me), SignalServiceDataMessage.newBuilder().withTimestamp(6000).withBody("back")
      .withAttachments(listOf<SignalServiceAttachment>(pointer)).build())
    val back = server.pending(server.account(me)!!, 1).single { it.source == other.number }
    val message = IncomingSignalServiceMessage(Recipient.from(app, Address.fromSerialized(other.number), false), back)
    val ours = SignalServiceCipher(SignalServiceAddress(me), SignalProtocolStoreImpl(app))
    message.setContent(ours.decrypt(app, back, ours.decrypt(back, back.content)))
    // Processing the decrypted message stores it in the thread with the other number and schedules
    // its attachment.
    PushProcessMessageJob(app).process(listOf(message))

    val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(other.number))
    // The thread also holds the outgoing "look" message, so the incoming one is picked out with
    // !isOutgoing.
    val received = DatabaseFactory.getMmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).single { !it.isOutgoing }
    val stored = DatabaseFactory.getAttachmentDatabase(app).getAttachmentsForMessage(received.id).single()
    // Returns the attachment only once its transfer state is done, so the wait keeps polling until
    // the download completes.
    waitFor { DatabaseFactory.getAttachmentDatabase(app).getAttachment(stored.attachmentId)?.takeIf { it.transferState == AttachmentDatabase.TRANSFER_PROGRESS_DONE } }
    assertArrayEquals(bytes, DatabaseFactory.getAttachmentDatabase(app).getAttachmentStream(stored.attachmentId, 0).readBytes())
  }
}
