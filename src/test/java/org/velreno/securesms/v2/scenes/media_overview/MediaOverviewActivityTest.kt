/*
 * Stores a picture, a PDF, an audio file and a link preview as outgoing messages of one chat, then
 * opens MediaOverviewActivity for that recipient and checks each tab. The send helper writes media
 * messages straight to the MMS outbox. The file helper writes 2048 zero bytes to the cache
 * directory and wraps them as an attachment. A local page function switches the pager and polls
 * until the tab's list has enough rows. As in the main screen test, the static view model factory
 * is reset before each test.
 */
package org.velreno.securesms.v2.scenes.media_overview

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.attachments.Attachment
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.AttachmentDatabase
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.linkPreview.LinkPreview
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.libsignal.util.guava.Optional
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaOverviewActivityTest {

  private val app = RuntimeEnvironment.getApplication()

  /** AndroidViewModelFactory keeps the first Application it is given; the screens' view models read this test's. */
  @Before
  fun forgetEarlierApplication() {
    // Reflection clears the private static instance so the next factory is built with this test's
    // application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
  }

  private fun send(recipient: Recipient, threadId: Long, attachments: List<Attachment>, link: LinkPreview? = null) {
    // The body is the link's URL, or empty without one. The preview flag follows link != null, and
    // listOfNotNull gives an empty preview list when there is no link.
    DatabaseFactory.getMmsDatabase(app).insertMessageOutbox(null, OutgoingMediaMessage(recipient, link?.url ?: "", attachments, System.currentTimeMillis(), -1, 0, 2,
                                                              null, null, null, false, null, link != null, false, 0, null, null, listOfNotNull(link), false, 0, null, false), threadId, null)
  }

  private fun file(type: String, name: String): Attachment {
    // The 2048 bytes written match the size passed to the attachment, so the stated size equals
    // the file length.
    val file = File(app.cacheDir, name).apply { writeBytes(ByteArray(2048)) }
    // TRANSFER_PROGRESS_DONE stores the attachment as already transferred.
    return UriAttachment(Uri.fromFile(file), null, type, AttachmentDatabase.TRANSFER_PROGRESS_DONE, 2048, 0, 0, name, null, false, false, 0.0,
                         null, null, false, null, false, null, null, null)
  }

  /**
   * Unlike the walker in the start test, this one ignores visibility, so texts of hidden views are
   * included.
   */
  private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
  }

  @Test
  fun aChatsPicturesDocumentsAudioAndLinksShowUnderTheirTabs() {
    TestAccounts.registerApp(app)
    val recipient = Recipient.from(app, Address.fromSerialized(TestAccounts.newNumber()), false)
    // Gives the recipient a thread; every message below is written to it.
    val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdFor(recipient)
    send(recipient, threadId, listOf(file("image/jpeg", "beach.jpg")))
    send(recipient, threadId, listOf(file("application/pdf", "report.pdf")))
    send(recipient, threadId, listOf(file("audio/mpeg", "song.mp3")))
    send(recipient, threadId, emptyList(), LinkPreview("https://example.org/news", "Example news", "example.org", "Today's news", Optional.absent(), null, null))

    // The screen finds its chat from the recipient's address in this extra.
    val intent = Intent(app, MediaOverviewActivity::class.java).putExtra(MediaOverviewActivity.ADDRESS_EXTRA, recipient.address)
    val activity = Robolectric.buildActivity(MediaOverviewActivity::class.java, intent).setup().get()
    val tabs = activity.binding.activityMediaOverviewTabLayout
    // The four tabs in pager order; the page indexes below follow it.
    assertEquals(listOf("Media", "Documents", "Audio", "Links"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

    // Selecting a page before polling lets its fragment inflate. findViewById returns null until
    // then, and that counts as zero rows. The check fails after ten seconds and names the tab that
    // never filled.
    fun page(index: Int, recyclerId: Int, rows: Int): RecyclerView {
      activity.binding.activityMediaOverviewViewPager.currentItem = index
      val end = System.currentTimeMillis() + 10_000
      while ((activity.findViewById<RecyclerView>(recyclerId)?.childCount ?: 0) < rows) {
        check(System.currentTimeMillis() < end) { "timed out on tab $index" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
      }
      return activity.findViewById(recyclerId)
    }

    // Each tab: its day header, then the one item of its kind.
    val gallery = page(0, R.id.fragment_media_overview_gallery_recycler_view, 2)
    // Two adapter items: the day header and the one image.
    assertEquals(2, gallery.adapter!!.itemCount)
    // Takes the first text ending in .pdf, so the header's text is skipped.
    assertEquals("report.pdf", texts(page(1, R.id.fragment_media_overview_document_recycler_view, 2)).first { it.endsWith(".pdf") })
    assertEquals(2, page(2, R.id.fragment_media_overview_audio_recycler_view, 2).adapter!!.itemCount)
    // The links list is only waited on for a single row.
    val links = texts(page(3, R.id.fragment_media_overview_link_recycler_view, 1))
    // Title, description and domain come from the LinkPreview built above.
    assertTrue(links.containsAll(listOf("Example news", "Today's news", "example.org")))
  }
}
