/*
 * Polls one LiveKit track's WebRTC stats report every second on a background coroutine and exposes
 * the result as Compose state. Each read works out per-stream bitrates by comparing byte counters
 * with the previous read of the same stream ID, kept in lastBytes. It also picks up the frame size
 * of the first stat that reports one. formatBitrate turns the bitrates into display text.
 */
package org.prisanex.call.stats

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.livekit.android.room.track.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livekit.org.webrtc.RTCStats

/** One RTP stream of a track: its codec, simulcast layer, bitrate (bits/s) and what limits it. */
data class StreamStats(val codec: String?, val rid: String?, val bitrate: Double, val qualityLimitation: String?)

/**
 * Both lists start empty, so the screen shows no streams until the first read.
 */
data class TrackStatsData(val outbound: List<StreamStats> = emptyList(), val inbound: List<StreamStats> = emptyList())

/**
 * Reads a track's WebRTC stats once a second until stopped: the bitrate of each outbound and
 * inbound RTP stream, from the bytes counted since the last read, and the video frame size.
 */
class TrackStatsObserver(private val track: Track) {

    /**
     * Compose state, so screens that read it recompose after each read. Only update writes it.
     */
    var statsData by mutableStateOf(TrackStatsData())
        private set
    /**
     * Stays null until a stat reports frameWidth.
     */
    var dimensions by mutableStateOf<Pair<Int, Int>?>(null)
        private set

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Maps each stat ID to its last byte count and report timestamp in microseconds.
     */
    private val lastBytes = HashMap<String, Pair<Double, Long>>()

    init {
        scope.launch {
            // Runs until stop cancels the scope; delay is where cancellation takes effect. A null
            // report skips that read but still waits.
            while (true) {
                track.getRTCStats()?.let { report -> update(report.statsMap.values, report.timestampUs) }
                delay(1000L)
            }
        }
    }

    private fun update(stats: Collection<RTCStats>, timestampUs: Double) {
        // Maps each codec stat's ID to the part of its mimeType after the slash, so "video/VP8"
        // becomes "VP8".
        val codecs = stats.filter { it.type == "codec" }.associate { it.id to (it.members["mimeType"] as? String)?.substringAfter("/") }
        fun streams(type: String, bytesKey: String) = stats.filter { it.type == type }.map { stat ->
            val bytes = (stat.members[bytesKey] as? Number)?.toDouble() ?: 0.0
            // put stores this read and returns the previous one, so the first read of a stream has
            // no previous value.
            val previous = lastBytes.put(stat.id, bytes to timestampUs.toLong())
            val seconds = previous?.let { (timestampUs.toLong() - it.second) / 1_000_000.0 } ?: 0.0
            // Example: 125,000 bytes, then 250,000 bytes one second later, gives 125,000 × 8 / 1.0
            // = 1,000,000 bits/s. With no earlier read, or no time passed, the bitrate is 0.
            val bitrate = if (previous != null && seconds > 0) (bytes - previous.first) * 8 / seconds else 0.0
            StreamStats(
                codec = codecs[stat.members["codecId"] as? String],
                rid = stat.members["rid"] as? String,
                bitrate = bitrate,
                qualityLimitation = (stat.members["qualityLimitationReason"] as? String)?.takeIf { it != "none" }
            )
        }
        // Outbound streams count bytesSent and inbound streams count bytesReceived.
        statsData = TrackStatsData(streams("outbound-rtp", "bytesSent"), streams("inbound-rtp", "bytesReceived"))
        val video = stats.firstOrNull { it.members["frameWidth"] != null }
        // A missing frameHeight becomes 0.
        dimensions = video?.let { ((it.members["frameWidth"] as Number).toInt()) to ((it.members["frameHeight"] as? Number)?.toInt() ?: 0) }
    }

    /**
     * After this no more reads happen, and the values keep their last reading.
     */
    fun stop() {
        scope.cancel()
    }
}

/** A bitrate for people: "850 bps", "12.3 kbps", "1.2 Mbps". */
fun formatBitrate(bitsPerSecond: Double): String = when {
    // For example, 1,234,000 gives "1.2 Mbps". The decimal separator follows the default locale.
    bitsPerSecond >= 1_000_000 -> String.format("%.1f Mbps", bitsPerSecond / 1_000_000)
    bitsPerSecond >= 1_000 -> String.format("%.1f kbps", bitsPerSecond / 1_000)
    else -> String.format("%.0f bps", bitsPerSecond)
}
