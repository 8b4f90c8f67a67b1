/*
 * Builds GroupedMediaPreviewAdapter over two outgoing messages in one chat, a photo then a video,
 * and checks the order of the grid cells, the play and favourite marks, and that a tap reaches the
 * listener and selects the message. The messages are written to the MMS table, read back in id
 * order with one slide each, and passed to the adapter together with two per-item flag lists. The
 * grid is then measured and laid out by hand at 480 by 800 so that its children exist to inspect.
 */
package org.velreno.securesms.media

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.velreno.securesms.GroupedMediaPreviewAdapter
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.AttachmentDatabase
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.model.MessageRecord
import org.velreno.securesms.database.model.MmsMessageRecord
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GroupedMediaPreviewAdapterTest {

  /**
   * The app theme is applied before any cell is inflated.
   */
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }

  @Test
  fun aChatsMediaShowNewestFirstWithAPlayMarkOnTheVideoAndATapSelects() {
    TestAccounts.registerApp(activity)
    val recipient = Recipient.from(activity, Address.fromSerialized(TestAccounts.newNumber()), false)
    val threadId = DatabaseFactory.getThreadDatabase(activity).getThreadIdFor(recipient)
    // The photo is inserted first, so it gets the lower id.
    for ((type, name) in listOf("image/jpeg" to "photo.jpg", "video/mp4" to "clip.mp4")) {
      val file = File(activity.cacheDir, name).apply { writeBytes(ByteArray(32)) }
      // Marked as fully transferred, with a size of 32 matching the bytes written.
      val attachment = UriAttachment(Uri.fromFile(file), null, type, AttachmentDatabase.TRANSFER_PROGRESS_DONE, 32, 0, 0, name,
                                     null, false, false, 0.0, null, null, false, null, false, null, null, null)
      DatabaseFactory.getMmsDatabase(activity).insertMessageOutbox(null, OutgoingMediaMessage(recipient, "", listOf(attachment), System.currentTimeMillis(), -1, 0, 2,
                                                                     null, null, null, false, null, false, false, 0, null, null, null, false, 0, null, false), threadId, null)
    }
    // Sorting by id puts the photo at records[0] and the video at records[1], the order the slides
    // and both flag lists follow.
    val records = DatabaseFactory.getMmsDatabase(activity).getMessagesInThreadAfterInclusive(threadId, 0, 10).sortedBy { it.id }
    val slides = records.map { (it as MmsMessageRecord).slideDeck.slides.single() }

    val clicked = ArrayList<MessageRecord>()
    lateinit var adapter: GroupedMediaPreviewAdapter
    // lateinit lets the listener call back into the adapter it is passed to.
    adapter = GroupedMediaPreviewAdapter(object : GroupedMediaPreviewAdapter.GroupedMediaPreviewClickListener {
      override fun onItemClick(imageView: ImageView, messageRecord: MessageRecord) {
        clicked.add(messageRecord)
        adapter.toggleSelection(imageView, messageRecord)
      }
      override fun onItemLongClick(imageView: ImageView, messageRecord: MessageRecord) {}
    }, GlideApp.with(activity), activity, slides, records, listOf(false, true), listOf(false, false))
    val grid = RecyclerView(activity).apply { layoutManager = GridLayoutManager(activity, 2); this.adapter = adapter }
    activity.setContentView(grid)
    // Without an explicit measure and layout the RecyclerView has no child views to inspect.
    grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    grid.layout(0, 0, 480, 800)

    // The newest comes first.
    val video = grid.getChildAt(0)
    // With two columns the video fills cell 0 and the photo cell 1.
    val photo = grid.getChildAt(1)
    assertEquals(View.GONE, photo.findViewById<View>(R.id.grouped_media_preview_play_overlay).visibility)
    assertEquals(View.VISIBLE, video.findViewById<View>(R.id.grouped_media_preview_play_overlay).visibility)
    assertEquals(View.VISIBLE, video.findViewById<View>(R.id.grouped_media_favorite).visibility)

    // The listener both records the message and toggles its selection, so the two asserts below
    // check each effect.
    video.performClick()
    // records[1] is the video.
    assertEquals(listOf(records[1]), clicked)
    assertTrue(adapter.batchSelected.contains(records[1]))
  }
}
