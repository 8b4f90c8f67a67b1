/*
 * Checks PartAuthority on two kinds of local URI: an in-memory blob, and the part URI an
 * attachment gets once an incoming message holding that blob is stored. For the stored part it
 * reads the type, size and bytes through PartAuthority, then reads the bytes again through the
 * public URI with the content resolver.
 */
package org.velreno.securesms.mms

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.attachments.Attachment
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.providers.BlobProvider
import org.whispersystems.libsignal.util.guava.Optional

@RunWith(RobolectricTestRunner::class)
class PartAuthorityTest {

  @Test
  fun aStoredPartIsReadThroughItsUriByTheAppAndThroughItsPublicUriByOtherApps() {
    val context = RuntimeEnvironment.getApplication()
    val bytes = "%PDF-1.4 report".toByteArray()
    // An in-memory blob for a single session, carrying its own type and file name.
    val blob = BlobProvider.getInstance().forData(bytes).withMimeType("application/pdf").withFileName("report.pdf").createForSingleSessionInMemory()
    assertTrue(PartAuthority.isLocalUri(blob))
    assertEquals("report.pdf", PartAuthority.getAttachmentFileName(context, blob))

    // The blob is the attachment's source; its size is the 15 bytes of the text.
    val document = UriAttachment(blob, null, "application/pdf", 0, bytes.size.toLong(), 0, 0, "report.pdf", null, false, false,
                                 0.0, null, null, false, null, false, null, null, null)
    val message = IncomingMediaMessage(Address.fromSerialized("+905550000030"), Optional.absent(), "", 3000, listOf<Attachment>(document),
                                       -1, 0, false, false, 3000, null, false)
    // The id from the insert finds the message's single stored attachment, and the !! fails the
    // test if it has no data URI.
    val messageId = DatabaseFactory.getMmsDatabase(context).insertSecureDecryptedMessageInbox(null, message, -1).get().messageId
    val part = DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(messageId).single().dataUri!!

    assertTrue(PartAuthority.isLocalUri(part))
    assertEquals("application/pdf", PartAuthority.getAttachmentContentType(context, part))
    assertEquals(bytes.size.toLong(), PartAuthority.getAttachmentSize(context, part))
    assertArrayEquals(bytes, PartAuthority.getAttachmentStream(context, part).readBytes())

    val public = PartAuthority.getAttachmentPublicUri(part)!!
    // The public URI is opened with the content resolver, the same way other apps read it.
    assertArrayEquals(bytes, context.contentResolver.openInputStream(public)!!.readBytes())
  }
}
