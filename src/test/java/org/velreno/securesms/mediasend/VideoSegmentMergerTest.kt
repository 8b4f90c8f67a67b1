/*
 * Checks VideoSegmentMerger.merge on segments made only of Robolectric extractor tracks. Two full
 * segments come out in order, with each video before its audio. A first segment without video
 * makes merge throw an IOException and removes the output. segment registers each track's text as
 * its sample bytes under the file's path, so the output text shows the copy order.
 */
package org.velreno.securesms.mediasend

import android.media.MediaFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException

/**
 * MediaExtractor and MediaMuxer are native: under Robolectric an extractor reads the tracks a test gives its
 * path, and the muxer writes each sample's bytes to the output as they come, with no MP4 container around them.
 */
@RunWith(RobolectricTestRunner::class)
class VideoSegmentMergerTest {

  private val dir = RuntimeEnvironment.getApplication().cacheDir

  private fun segment(name: String, video: String?, audio: String?): File {
    val file = File(dir, name)
    // Tracks are registered video first, then audio; the segment file itself is never written.
    video?.let { ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath), MediaFormat.createVideoFormat("video/avc", 320, 240), it.toByteArray()) }
    audio?.let { ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), it.toByteArray()) }
    return file
  }

  @Test
  fun twoSegmentsAreCopiedOneAfterTheOtherEachVideoBeforeItsAudio() {
    val output = File(dir, "merged.mp4")
    VideoSegmentMerger.merge(listOf(segment("one.mp4", "video-one|", "audio-one|"), segment("two.mp4", "video-two|", "audio-two|")), output)
    // Expected: the four samples in copy order, one per track.
    assertEquals("video-one|audio-one|video-two|audio-two|", output.readText())
  }

  @Test
  fun aFirstSegmentWithoutVideoFailsAndLeavesNoOutput() {
    // The output exists beforehand, so the final assert shows that merge deletes it.
    val output = File(dir, "failed.mp4").apply { writeText("old") }
    try {
      VideoSegmentMerger.merge(listOf(segment("sound.mp4", null, "audio|"), segment("three.mp4", "video|", null)), output)
      // Reached only if merge returns instead of throwing.
      fail()
    } catch (e: IOException) {
      // The message sits on the cause, so merge wraps the inner failure in the IOException it
      // throws.
      assertEquals("First segment has no video track", e.cause!!.message)
    }
    assertFalse(output.exists())
  }
}
