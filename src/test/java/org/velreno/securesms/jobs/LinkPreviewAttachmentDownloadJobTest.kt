/*
 * Tests LinkPreviewAttachmentDownloadJob against a local HttpServer on a free port.
 * messageWithPreview registers the app and stores an outgoing message whose only attachment is a
 * placeholder in the started state. That message carries one link preview that names an image URL.
 * runFor enqueues the job for the placeholder and polls until the row is no longer in progress,
 * then returns it. The cases are a served PNG, a path the server does not know and a URL scheme
 * OkHttp does not handle.
 */
package org.velreno.securesms.jobs

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.attachments.Attachment
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.AttachmentDatabase
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.linkPreview.LinkPreview
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.libsignal.util.guava.Optional
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class LinkPreviewAttachmentDownloadJobTest {

  private val app = RuntimeEnvironment.getApplication()
  /**
   * Port 0 makes the system pick a free port, which is read back from server.address.port.
   */
  private val server = HttpServer.create(InetSocketAddress(0), 0)

  @After
  fun stop() = server.stop(0)

  /** The preview's picture: a row that waits for its bytes. */
  private class Placeholder : Attachment("image/jpeg", AttachmentDatabase.TRANSFER_PROGRESS_STARTED, 0, null, null, null, null, null, null,
                                         false, 0, 0, false, 0.0, null, null, false, null, null, null) {
    override fun getDataUri(): Uri? = null
    override fun getThumbnailUri(): Uri? = null
  }

  private fun messageWithPreview(imageUrl: String): Long {
    TestAccounts.registerApp(app)
    val recipient = Recipient.from(app, Address.fromSerialized(TestAccounts.newNumber()), false)
    val thread = DatabaseFactory.getThreadDatabase(app).getThreadIdFor(recipient)
    val preview = LinkPreview("https://example.org/page", "A page", "example.org", null, Optional.absent(), imageUrl, null)
    // The placeholder is the message's only attachment, so runFor's single() finds it.
    return DatabaseFactory.getMmsDatabase(app).insertMessageOutbox(null, OutgoingMediaMessage(recipient, "https://example.org/page", listOf(Placeholder()),
      1000, -1, 0, 2, null, null, null, false, null, true, false, 0, null, null, listOf(preview), false, 0, null, false), thread, null)
  }

  private fun runFor(messageId: Long): Attachment {
    val placeholder = DatabaseFactory.getAttachmentDatabase(app).getAttachmentsForMessage(messageId).single()
    ApplicationDependencies.getJobManager().add(LinkPreviewAttachmentDownloadJob(messageId, placeholder.attachmentId, false))
    val end = System.currentTimeMillis() + 10_000
    // Returns the first state that is no longer in progress, polling every 50 ms. After 10 seconds
    // it throws AssertionError.
    while (System.currentTimeMillis() < end) {
      val now = DatabaseFactory.getAttachmentDatabase(app).getAttachment(placeholder.attachmentId)!!
      if (!now.isInProgress) return now
      Thread.sleep(50)
    }
    throw AssertionError("timed out")
  }

  @Test
  fun thePreviewsPictureIsFetchedIntoItsPlaceholderAndNamedByThePreview() {
    // A blank 16 by 8 RGB image encoded as PNG in memory.
    val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    server.createContext("/picture.png") { exchange ->
      exchange.sendResponseHeaders(200, png.size.toLong())
      exchange.responseBody.use { it.write(png) }
    }
    server.start()
    val messageId = messageWithPreview("http://localhost:${server.address.port}/picture.png")

    val picture = runFor(messageId)

    assertEquals(AttachmentDatabase.TRANSFER_PROGRESS_DONE, picture.transferState)
    assertTrue(picture.size > 0)
    // The message names its picture just after the picture is stored.
    val preview = { DatabaseFactory.getMmsDatabase(app).getOutgoingMessage(messageId).linkPreviews.single() }
    val end = System.currentTimeMillis() + 10_000
    // Polls until the preview names an attachment, for up to 10 seconds.
    while (preview().attachmentId == null && System.currentTimeMillis() < end) Thread.sleep(50)
    // The cast gives access to attachmentId, which must equal the id the preview now holds.
    assertEquals((picture as org.velreno.securesms.attachments.DatabaseAttachment).attachmentId, preview().attachmentId)
  }

  @Test
  fun aPictureThatCannotBeFetchedMarksThePlaceholderFailed() {
    // No context is registered, so the JDK server answers the request for missing.png with 404.
    server.start()
    val messageId = messageWithPreview("http://localhost:${server.address.port}/missing.png")

    assertEquals(AttachmentDatabase.TRANSFER_PROGRESS_FAILED, runFor(messageId).transferState)
  }

  @Test
  fun aPictureAddressOkHttpCannotUseMarksThePlaceholderFailed() {
    // The server is not started here; OkHttp handles only http and https, so an ftp URL cannot be
    // fetched.
    val messageId = messageWithPreview("ftp://example.org/picture.png")

    assertEquals(AttachmentDatabase.TRANSFER_PROGRESS_FAILED, runFor(messageId).transferState)
  }
}
