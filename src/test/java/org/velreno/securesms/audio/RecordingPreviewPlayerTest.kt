/*
 * Plays generated WAV files through the recording preview player and records each listener
 * callback as a string in events, so the order of started, paused and completed can be compared.
 * Playback ends asynchronously, and waitFor advances the main looper's clock 50 ms at a time until
 * the wanted event appears or ten seconds pass. A file that is not audio produces completed
 * without started.
 */
package org.velreno.securesms.audio

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordingPreviewPlayerTest {

  private val app = RuntimeEnvironment.getApplication()
  private val events = ArrayList<String>()
  private val player = RecordingPreviewPlayer(app).apply {
    setListener(object : RecordingPreviewPlayer.Listener {
      override fun onPlaybackStarted() { events += "started" }
      override fun onPlaybackPaused() { events += "paused" }
      override fun onPlaybackCompleted() { events += "completed" }
    })
  }

  /** A mono 16-bit PCM WAV file of [millis] ms of a quiet tone, as a recording leaves one. */
  private fun recording(millis: Int): File {
    val rate = 8000
    // At 8000 samples per second, 300 ms gives 2400 samples, which is 4800 data bytes after the
    // 44-byte header.
    val samples = rate * millis / 1000
    val wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    // The RIFF size is 36 plus the data length because it counts everything after its own 8 header
    // bytes. The fmt chunk has size 16, PCM format 1, one channel, a byte rate of rate times 2,
    // block align 2 and 16 bits per sample.
    wav.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
      .putInt(rate).putInt(rate * 2).putShort(2).putShort(16).put("data".toByteArray()).putInt(samples * 2)
    // An amplitude of 3000 out of a 32767 maximum keeps the tone quiet, and sin(i / 4) repeats
    // about every 25 samples.
    for (i in 0 until samples) wav.putShort((Math.sin(i / 4.0) * 3000).toInt().toShort())
    return File(app.cacheDir, "recording.wav").apply { writeBytes(wav.array()) }
  }

  private fun waitFor(event: String) {
    val end = System.currentTimeMillis() + 10_000
    // idleFor also moves the looper's clock forward, so delayed messages posted during playback
    // get to run.
    while (event !in events && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
  }

  @Test
  fun aRecordingPlaysToItsEndAndStopResetsThePlayer() {
    player.play(recording(300))
    waitFor("completed")
    assertEquals(listOf("started", "completed"), events)
    // The duration is in milliseconds and matches the 300 ms that was written.
    assertEquals(300L, player.duration)

    player.stop()
    assertFalse(player.isPlaying)
    assertEquals(0L, player.currentPosition)
  }

  @Test
  fun aFileThatIsNoAudioEndsThePreviewAsIfItHadPlayed() {
    player.play(File(app.cacheDir, "broken.wav").apply { writeText("not audio") })
    waitFor("completed")
    // Only completed is reported, so the listener sees the end of a preview even when playback
    // never started.
    assertEquals(listOf("completed"), events)
    player.stop()
  }
}
