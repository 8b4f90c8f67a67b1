/*
 * Draws a small translucent overlay with live statistics for one LiveKit media track. A
 * TrackStatsObserver is built once per track, kept across recompositions, and stopped when the
 * track changes or the view leaves composition. Each composition reads the observer's stats data
 * and dimensions. It then lays out a column with an optional local/remote label, a header row
 * chosen by the track's runtime type, one row per outbound stat entry and one row per inbound stat
 * entry. A String extension at the end capitalizes the quality-limitation text.
 */
package org.prisanex.call.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.livekit.android.room.track.AudioTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import org.prisanex.call.R
import org.prisanex.call.stats.TrackStatsObserver
import org.prisanex.call.stats.formatBitrate

@Composable
fun StatsView(
    track: Track,
    showLabel: Boolean = false,
    isLocal: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Keyed on track, so a new observer is created only when a different Track is passed;
    // otherwise the same instance is reused across recompositions.
    val statsObserver = remember(track) { TrackStatsObserver(track) }
    
    // Uses the same key as remember, so the replaced observer is stopped when the track changes
    // and the current one is stopped when the view leaves composition; without this, stop() would
    // never be called on them.
    DisposableEffect(track) {
        onDispose {
            statsObserver.stop()
        }
    }

    val statsData = statsObserver.statsData
    // Nullable, so video resolution text appears only once the observer has a value, printed as
    // first x second, e.g. 1280x720.
    val dimensions = statsObserver.dimensions
    
    val outboundStats = statsData.outbound
    val inboundStats = statsData.inbound
    
    // The caller's modifier comes first, so its size and placement apply outside the dark
    // background and the 5dp inner padding.
    Box(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp))
            .padding(5.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // showLabel defaults to false, so isLocal affects nothing unless the caller turns the
            // label on.
            if (showLabel) {
                Text(
                    text = if (isLocal) "SİZ" else "UZAK",
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal
                )
            }
            
            Row(
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Branches on the track's runtime type: video tracks also show resolution, audio
                // tracks show only an icon and a name, and any other Track subtype gets a plain
                // "Unknown" header with no icon.
                when (track) {
                    is VideoTrack -> {
                        Icon(
                            painter = painterResource(R.drawable.ic_call_video),
                            contentDescription = "Video",
                            modifier = Modifier.size(12.dp),
                            tint = Color.White
                        )
                        Text("Video", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        dimensions?.let {
                            Text("${it.first}x${it.second}", color = Color.White, fontSize = 10.sp)
                        }
                    }
                    is AudioTrack -> {
                        Icon(
                            painter = painterResource(R.drawable.ic_call_mic_on),
                            contentDescription = "Audio",
                            modifier = Modifier.size(12.dp),
                            tint = Color.White
                        )
                        Text("Audio", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    else -> {
                        Text("Unknown", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Outbound (Up)
            outboundStats.forEach { stat ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_call_stats_outbound),
                        contentDescription = "Upload",
                        modifier = Modifier.size(10.dp),
                        tint = Color.White
                    )
                    // Absent optional fields are skipped, so the row keeps the order codec, rid,
                    // bitrate; a rid such as "h" is shown as "H".
                    stat.codec?.let { Text(it, color = Color.White, fontSize = 10.sp) }
                    stat.rid?.let { Text(it.uppercase(), color = Color.White, fontSize = 10.sp) }
                    // Bitrate is always shown, even when codec and rid are null.
                    Text(formatBitrate(stat.bitrate), color = Color.White, fontSize = 10.sp)
                    // Only a non-null limitation adds the yellow warning icon and text.
                    stat.qualityLimitation?.let {
                        Icon(
                            painter = painterResource(R.drawable.ic_dialog_alert),
                            contentDescription = "Quality Limited",
                            modifier = Modifier.size(10.dp),
                            tint = Color.Yellow
                        )
                        Text(it.capitalize(), color = Color.Yellow, fontSize = 10.sp)
                    }
                }
            }

            // Inbound (Down)
            inboundStats.forEach { stat ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_call_stats_inbound),
                        contentDescription = "Download",
                        modifier = Modifier.size(10.dp),
                        tint = Color.White
                    )
                    // Inbound rows carry less than outbound ones: only the codec, when present,
                    // and the bitrate.
                    stat.codec?.let { Text(it, color = Color.White, fontSize = 10.sp) }
                    Text(formatBitrate(stat.bitrate), color = Color.White, fontSize = 10.sp)
                }
            }
        }
    }
}

/**
 * Title-cases only the first character, and only if it is lowercase, so "bandwidth" becomes
 * "Bandwidth", "CPU" stays the same, and an empty string is returned unchanged.
 */
fun String.capitalize() = replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
