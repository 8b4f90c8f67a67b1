/*
 * Sends a 4000-byte picture with a caption through ShareExtensionSendJob and checks that it
 * reaches the other test account's server queue. TestAccounts registers the app and supplies a
 * second account with its own store. The test polls that account's pending envelopes for up to
 * twenty seconds, decrypts the single envelope with the second account's store, and compares the
 * body and the attachment size.
 */
package org.velreno.securesms.jobs

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.signalservice.api.crypto.SignalServiceCipher
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ShareExtensionSendJobTest {

  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun aSharedPictureWithItsCaptionArrivesForTheOtherAccount() {
    TestAccounts.registerApp(app)
    val other = TestAccounts.other(app)
    val server = TestAccounts.server(app)
    val bytes = Random.nextBytes(4000)
    val file = File(app.cacheDir, "shared.jpg").apply { writeBytes(bytes) }

    // Every array carries one entry for the single shared item, so all of them have length one.
    ApplicationDependencies.getJobManager().add(ShareExtensionSendJob(app, arrayOf(other.number), arrayOf("from the gallery"),
                                                                      arrayOf(Uri.fromFile(file).toString()), arrayOf(""), arrayOf("image/jpeg"),
                                                                      arrayOf(""), longArrayOf(0), booleanArrayOf(false)))

    val end = System.currentTimeMillis() + 20_000
    // The loop ends once the other account has a pending envelope or twenty seconds pass; single
    // below then fails if there is none or more than one.
    while (server.pending(server.account(other.number)!!, 1).isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
    val envelope = server.pending(server.account(other.number)!!, 1).single()
    val cipher = SignalServiceCipher(SignalServiceAddress(other.number), other.store)
    // Decryption takes two calls: the inner one decrypts the envelope's content, and its result
    // goes with the envelope into the outer call, whose data message holds the body and
    // attachments.
    val message = cipher.decrypt(app, envelope, cipher.decrypt(envelope, envelope.content)).dataMessage.get()
    assertEquals("from the gallery", message.body.get())
    // The attachment arrives as a pointer, so only its size is compared, against the 4000 bytes
    // written to the file.
    assertEquals(bytes.size, message.attachments.get().single().asPointer().size.get())
  }
}
