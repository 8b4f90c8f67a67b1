/*
 * Robolectric tests of VideoPlayer. Each test writes a 64-byte file into the activity's cache
 * directory, wraps it in a VideoSlide and gives it to a new player that is set as the activity's
 * content view. The caption test checks that the caption is shown and that pause and play switch
 * isPlaying. The quick test checks that a slide built with the quick flag shows the round holder
 * and hides the full player.
 */
package org.velreno.securesms.video

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.database.AttachmentDatabase
import org.velreno.securesms.mms.VideoSlide
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {

  /**
   * setTheme runs once, at construction, before any player is built, because player() inflates its
   * view only when a test calls it.
   */
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }

  private fun slide(quick: Boolean): VideoSlide {
    val file = File(activity.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
    // The size 64 matches the bytes written. The fifteenth argument is quick, the only value the
    // two tests vary.
    return VideoSlide(activity, UriAttachment(Uri.fromFile(file), null, "video/mp4", AttachmentDatabase.TRANSFER_PROGRESS_DONE, 64, 0, 0,
                                              "clip.mp4", null, false, false, 4000.0, null, null, quick, null, false, null, null, null))
  }

  private fun player(): VideoPlayer = VideoPlayer(activity, null).also { activity.setContentView(it) }

  @Test
  fun aPlayingVideoShowsItsCaptionAndPausesWhenAsked() {
    val player = player()
    player.setVideoSource(slide(false), "At the lake", true, true)

    // The caption is looked up inside R.id.video_view, so a TextView with that id elsewhere in the
    // layout would not pass this check.
    val caption = player.findViewById<View>(R.id.video_view).findViewById<TextView>(R.id.player_view_caption)
    assertEquals("At the lake", caption.text.toString())
    assertEquals(View.VISIBLE, caption.visibility)
    assertTrue(player.isPlaying)

    player.pause()
    assertFalse(player.isPlaying)
    player.play()
    assertTrue(player.isPlaying)
    player.cleanup()
  }

  @Test
  fun aQuickVideoPlaysInTheRoundHolderInsteadOfTheFullPlayer() {
    val player = player()
    player.setVideoSource(slide(true), null, false, true)

    assertEquals(View.VISIBLE, player.findViewById<View>(R.id.quick_video_holder).visibility)
    assertEquals(View.GONE, player.findViewById<View>(R.id.player_view_holder).visibility)
    player.cleanup()
  }
}
