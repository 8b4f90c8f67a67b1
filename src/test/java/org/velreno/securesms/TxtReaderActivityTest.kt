/*
 * Exercises the plain-text reader on a received attachment. A four-line text blob is stored as an
 * incoming media message, and the reader is opened with the attachment's row and unique ids. The
 * reader loads the file off the main thread, so waitFor idles the main looper until the adapter
 * has a source, the search has matches or the filter is active. Matches are line indexes, and
 * while filtering, adapter positions map back to source lines through lineAt. A second test calls
 * the adapter's static highlight directly to check span offsets.
 */
package org.velreno.securesms

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import androidx.appcompat.widget.SearchView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.mms.IncomingMediaMessage
import org.velreno.securesms.providers.BlobProvider
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.libsignal.util.guava.Optional

@RunWith(RobolectricTestRunner::class)
class TxtReaderActivityTest {

  /**
   * Polls the condition for up to ten seconds and runs queued main-looper work between checks; on
   * timeout it returns quietly and the next assertion reports the failure.
   */
  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
  }

  @Test
  fun aReceivedTextFileIsShownSearchedFromTheSearchToolbarAndFiltered() {
    val app = RuntimeEnvironment.getApplication()
    TestAccounts.registerApp(app)
    val bytes = "first line\nan apple\nthird line\nApple pie\n".toByteArray()
    val blob = BlobProvider.getInstance().forData(bytes).withMimeType("text/plain").withFileName("notes.txt").createForSingleSessionInMemory()
    val document = UriAttachment(blob, null, "text/plain", 0, bytes.size.toLong(), 0, 0, "notes.txt", null, false, false,
                                 0.0, null, null, false, null, false, null, null, null)
    val message = IncomingMediaMessage(Address.fromSerialized("+905550000031"), Optional.absent(), "", 3000, listOf<Attachment>(document),
                                       -1, 0, false, false, 3000, null, false)
    // Inserting through the MMS database creates the attachment row, and its id, not the blob URI,
    // is what the reader is given.
    val messageId = DatabaseFactory.getMmsDatabase(app).insertSecureDecryptedMessageInbox(null, message, -1).get().messageId
    val id = DatabaseFactory.getAttachmentDatabase(app).getAttachmentsForMessage(messageId).single().attachmentId

    // The name extra is what later appears as the toolbar title, and the size matches the bytes
    // written to the blob.
    val intent = Intent(app, TxtReaderActivity::class.java).putExtra("txt_row_id", id.rowId).putExtra("txt_unique_id", id.uniqueId)
      .putExtra("txt_name", "notes.txt").putExtra("txt_size", bytes.size.toLong())
    val activity = Robolectric.buildActivity(TxtReaderActivity::class.java, intent).setup().get()
    waitFor { activity.adapter.source != null }
    assertEquals(4, activity.adapter.itemCount)
    assertEquals("notes.txt", activity.supportActionBar!!.title)

    // The search action opens the search toolbar; a typed word is searched with "next".
    activity.searchAction.performClick()
    assertEquals(View.VISIBLE, activity.searchToolbar.visibility)
    val searchView = activity.searchToolbar.searchItem.actionView as SearchView
    searchView.setQuery("apple", false)
    activity.nextButton.performClick()
    waitFor { activity.matches != null }
    // Matching ignores case: "an apple" at index 1 and "Apple pie" at index 3 both match "apple".
    assertArrayEquals(intArrayOf(1, 3), activity.matches)

    activity.filterButton.performClick()
    waitFor { activity.isFilterActive }
    assertEquals(2, activity.adapter.itemCount)
    assertEquals("Apple pie", activity.adapter.source.getLine(activity.adapter.lineAt(1)))
    assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.filterInfoText).visibility)

    // Closing the search clears the filter.
    activity.searchToolbar.collapse()
    // The count is back to four right after collapse, with no waiting, so clearing the filter
    // happens synchronously.
    assertEquals(4, activity.adapter.itemCount)
  }

  @Test
  fun aWordAfterADottedCapitalIIsHighlightedAtItsOwnPlace() {
    // In Java, lowercasing "İ" yields two chars, so offsets found in a lowercased copy would be
    // shifted by one. Here "apple" starts after "İzmir " at index 6 and ends at 11, and the span
    // must sit exactly there.
    val line = TxtReaderActivity.LineAdapter.highlight("İzmir apple", "apple") as Spanned
    val span = line.getSpans(0, line.length, BackgroundColorSpan::class.java).single()
    assertEquals(6, line.getSpanStart(span))
    assertEquals(11, line.getSpanEnd(span))
  }
}
