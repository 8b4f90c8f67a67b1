/*
 * Lays out the video tiles of a conference call in Compose and lets the user switch between a grid
 * of tiles and one participant enlarged to fill the area. ConferenceVideo merges the given
 * participant with the list and drops duplicates. Once there are more than four, it reorders them
 * by how recently they spoke, then splits them into up to four grid tiles and an overflow strip.
 * The tile count and the orientation pick the layout. A double tap on a tile stores that
 * participant in remembered state and changes the mode, and a double tap on the enlarged view
 * changes it back; AdditionalParticipantCard draws each overflow entry as a smaller rounded card.
 */
package org.prisanex.call.ui.components

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import org.prisanex.call.CallParticipant
import org.prisanex.call.BackgroundImage
import org.prisanex.call.util.VideoDisplayMode

/**
 * Rebuilds the whole call area on every recomposition. The merged and ordered participant list is
 * worked out again each time, and only the display mode and the enlarged participant are kept in
 * remembered state. Single taps on the background, on grid tiles and on the enlarged view go to
 * onShowControls. compact hides the overflow strip, and compact and highlighted are passed to
 * every grid and enlarged ParticipantItem. room is only passed on to the items and is never read
 * here.
 */
@SuppressLint("ConfigurationScreenWidthHeight", "SuspiciousIndentation")
@Composable
fun ConferenceVideo(
    modifier: Modifier = Modifier,
    room: Room,
    participants: List<CallParticipant>,
    participant: CallParticipant?,
    activeParticipants: List<Participant> = emptyList(),
    onShowControls: () -> Unit = {},
    compact: Boolean,
    highlighted: Boolean = false
) {
    val configuration = LocalConfiguration.current
// This is read from LocalConfiguration, so a rotation recomposes the function and the choice
// between the side-by-side, side-column and 2x2 layouts below is made again.
val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The mode starts as the grid, and only the double-tap handlers below change it. Because it is
    // held with remember, it lasts across recompositions of this call site but resets if the
    // composable leaves the composition.
    var displayMode by remember { mutableStateOf(VideoDisplayMode.GRID_VIEW) }
    // Holds the participant shown in the enlarged view. Every double-tap handler sets it together
    // with displayMode, and a double tap on the enlarged view clears it. Nothing here clears it
    // when participants changes, so the stored object stays on screen until that double tap.
    var fullScreenParticipant by remember { mutableStateOf<CallParticipant?>(null) }

    // The list is built again on every recomposition, so it always matches the current arguments.
    // The given participant, if any, goes first, and the rest keep the order they have in
    // participants.
    val allConferenceParticipants: MutableList<CallParticipant> = mutableListOf()
    // When participant is null nothing is put in front, and every entry of participants is a
    // candidate for the loop below.
    participant?.let { allConferenceParticipants.add(it) }
    // An entry is skipped if it wraps the same underlying participant as the given one, or if it
    // is already in the list by equality. This keeps a list that also contains the given
    // participant from showing it twice. When participant is null the first test compares against
    // null, so only entries equal to one already added are dropped.
    participants.forEach { cp ->
        if (cp.participant != participant?.participant && !allConferenceParticipants.contains(cp)) {
            allConferenceParticipants.add(cp)
        }
    }

    // Reordering starts only above four entries, which is where the grid can no longer hold
    // everyone. Up to four, the given participant stays first and the rest keep their order. After
    // sorting, the given participant can move away from the front or into the overflow strip.
    val finalDisplayedConferenceParticipants =
        if (allConferenceParticipants.size > 4) {
            // Son konuşma zamanına göre sırala; aynı 5 saniyelik dilimdeki zamanlar eşit sayılır
            val speechComparator = remember {
                // A missing speech time counts as 0, so participants who have never spoken sort
                // below anyone with a recorded time. Times are compared by their 5000 ms window, so
                // ties stay transitive: 12000 (window 2) sorts ahead of 5000 (window 1), and 8000
                // ties with 5000.
                Comparator<CallParticipant> { p1, p2 ->
                    val timeDiff = (p1.participant.lastSpokeAt ?: 0L) / 5000 -
                            (p2.participant.lastSpokeAt ?: 0L) / 5000
                    when {
                        timeDiff > 0 -> -1
                        timeDiff < 0 -> 1
                        else -> 0
                    }
                }
            }
            // sortedWith returns a new list and is stable, so entries the comparator calls equal
            // keep their merged order.
            allConferenceParticipants.sortedWith(speechComparator)
                .toMutableList()
        } else {
            allConferenceParticipants
        }

    // The first four entries fill grid slots 0 to 3 and the rest go to the overflow strip. Seven
    // participants give four tiles and three cards; three participants give three tiles and no
    // cards.
    val mainGridParticipants = finalDisplayedConferenceParticipants.take(4)
    val extraParticipants = if (finalDisplayedConferenceParticipants.size > 4) {
        finalDisplayedConferenceParticipants.drop(4)
    } else {
        emptyList()
    }

    // Only the two modes handled below draw participants. Any other value goes to the last branch.
    when (displayMode) {
        VideoDisplayMode.GRID_VIEW -> {
            // This outer box uses the caller's modifier, which the enlarged view does not. It
            // fills the space and turns a single tap on bare background into onShowControls.
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectTapGestures(onTap = { onShowControls() })
                    }
                ,
                contentAlignment = Alignment.TopStart
            ) {
                // The background image is drawn first, so every tile sits on top of it. With an
                // empty participant list none of the branches below matches, and only this image
                // is shown.
                BackgroundImage()

                // The layout is picked by count. One participant fills the area, two are stacked,
                // and three in landscape sit side by side. Three or more otherwise use the 2x2
                // grid, which gets a side column or a bottom strip only when there are more than
                // four.
                if (finalDisplayedConferenceParticipants.size == 1) {
                    // Tek katılımcı tam ekran
                    val single = finalDisplayedConferenceParticipants[0]
                    // Every grid tile uses this same styling: a 30% black fill, then a 16 dp
                    // rounded clip, then 3 dp of padding around the ParticipantItem.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.3f))
                            .clip(RoundedCornerShape(16.dp))
                            .padding(3.dp)
                            .pointerInput(single) {
                                // Keying pointerInput on the participant restarts the detector
                                // when this slot gets a different participant, so a double tap
                                // always enlarges whoever is shown now. The double tap sets both
                                // the stored participant and the mode, and the enlarged view reads
                                // both.
                                detectTapGestures(onDoubleTap = {
                                    fullScreenParticipant = single
                                    displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                }, onTap = { onShowControls() })
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // isSpeaking is true when the wrapped participant is in
                        // activeParticipants, checked with List.contains and so by equality.
                        ParticipantItem(
                            room = room,
                            callParticipant = single,
                            modifier = Modifier.fillMaxSize(),
                            isSpeaking = activeParticipants.contains(single.participant),
                            isInPipMode = compact,
                            showStats = highlighted
                        )
                    }
                } else if (finalDisplayedConferenceParticipants.size == 2) {
                    // İki katılımcı alt alta
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Both entries get weight 1f, so each takes exactly half the height
                        // whatever the video's aspect ratio.
                        finalDisplayedConferenceParticipants.forEach { p ->
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f)
                                    .background(Color.Black.copy(alpha = 0.3f))
                                    .clip(RoundedCornerShape(16.dp))
                                    .padding(3.dp)
                                    .pointerInput(p) {
                                        // This is the same double-tap setup as the single tile,
                                        // keyed on each participant so the handler follows the
                                        // entry that is drawn.
                                        detectTapGestures(onDoubleTap = {
                                            fullScreenParticipant = p
                                            displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                        }, onTap = { onShowControls() })
                                    },
                                contentAlignment = Alignment.TopStart
                            ) {
                                ParticipantItem(
                                    room = room,
                                    callParticipant = p,
                                    modifier = Modifier.fillMaxSize(),
                                    isSpeaking = activeParticipants.contains(p.participant),
                                    isInPipMode = compact,
                                    showStats = highlighted
                                )
                            }
                        }
                    }
                } else if (finalDisplayedConferenceParticipants.size == 3 && isLandscape) {
                    // Landscape'de üç katılımcı yan yana
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // This runs only for exactly three participants in landscape, and each
                        // takes a third of the width. In portrait, three participants go to the
                        // 2x2 grid with slot 3 left empty.
                        finalDisplayedConferenceParticipants.forEach { p ->
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .weight(1f)
                                    .background(Color.Black.copy(alpha = 0.3f))
                                    .clip(RoundedCornerShape(16.dp))
                                    .padding(3.dp)
                                    .pointerInput(p) {
                                        detectTapGestures(onDoubleTap = {
                                            fullScreenParticipant = p
                                            displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                        }, onTap = { onShowControls() })
                                    },
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The three side-by-side tiles get the same speaking, compact and
                                // highlighted inputs as the other layouts.
                                ParticipantItem(
                                    room = room,
                                    callParticipant = p,
                                    modifier = Modifier.fillMaxSize(),
                                    isSpeaking = activeParticipants.contains(p.participant),
                                    isInPipMode = compact,
                                    showStats = highlighted
                                )
                            }
                        }
                    }
                } else if (finalDisplayedConferenceParticipants.size > 2) {
                    // Sağ taraf sütun olarak göster, landscape'de
                    if (isLandscape && extraParticipants.isNotEmpty()) {
                        // This runs only in landscape with more than four participants, so all
                        // four grid slots are filled here. The grid column has weight 0.8 and the
                        // overflow column 0.2. When compact leaves out the overflow column, the
                        // grid is the only weighted child and takes the whole width.
                        Row(
                            modifier = Modifier.fillMaxSize(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // This column holds the 2x2 grid as two rows of equal weight.
                            Column(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .weight(0.8f),
                                verticalArrangement = Arrangement.Top
                            ) {
                                // The top row holds slots 0 and 1. Its padding leaves 5 dp at the
                                // outer edges and 2 dp toward the lower row, and with the lower
                                // row's 2 dp that gives a 4 dp gap between the rows.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f)
                                        .padding(start = 5.dp, top = 5.dp, end = 5.dp, bottom = 2.dp)
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .weight(1f)
                                            .background(Color.Black.copy(alpha = 0.3f))
                                            .clip(RoundedCornerShape(16.dp))
                                            .padding(3.dp)
                                            .pointerInput(if (mainGridParticipants.isNotEmpty()) mainGridParticipants[0] else Unit) {
                                                // For an empty slot the key falls back to Unit. Such
                                                // a slot only sends single taps to onShowControls
                                                // and cannot be enlarged.
                                                if (mainGridParticipants.isNotEmpty()) {
                                                    detectTapGestures(onDoubleTap = {
                                                        fullScreenParticipant = mainGridParticipants[0]
                                                        displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                                    }, onTap = { onShowControls() })
                                                } else {
                                                    detectTapGestures(onTap = { onShowControls() })
                                                }
                                            },
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        if (mainGridParticipants.isNotEmpty()) {
                                            ParticipantItem(
                                                room = room,
                                                callParticipant = mainGridParticipants[0],
                                                modifier = Modifier.fillMaxSize(),
                                                isSpeaking = activeParticipants.contains(mainGridParticipants[0].participant),
                                                isInPipMode = compact,
                                                showStats = highlighted
                                            )
                                        }
                                    }
                                    // Slot 1 follows the same pattern as slot 0, with a size check
                                    // of more than one.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .weight(1f)
                                            .background(Color.Black.copy(alpha = 0.3f))
                                            .clip(RoundedCornerShape(16.dp))
                                            .padding(3.dp)
                                            .pointerInput(if (mainGridParticipants.size > 1) mainGridParticipants[1] else Unit) {
                                                if (mainGridParticipants.size > 1) {
                                                    detectTapGestures(onDoubleTap = {
                                                        fullScreenParticipant = mainGridParticipants[1]
                                                        displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                                    }, onTap = { onShowControls() })
                                                } else {
                                                    detectTapGestures(onTap = { onShowControls() })
                                                }
                                            },
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        if (mainGridParticipants.size > 1) {
                                            ParticipantItem(
                                                room = room,
                                                callParticipant = mainGridParticipants[1],
                                                modifier = Modifier.fillMaxSize(),
                                                isSpeaking = activeParticipants.contains(mainGridParticipants[1].participant),
                                                isInPipMode = compact,
                                                showStats = highlighted
                                            )
                                        } else {
                                            // Only slot 1 draws a dark gray placeholder when it is
                                            // empty. Empty slots 2 and 3 show only their own tile
                                            // fill.
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxSize()
                                                    .background(Color.DarkGray.copy(alpha = 0.5f))
                                            )
                                        }
                                    }
                                }
                                // The bottom row holds slots 2 and 3 and mirrors the top row's
                                // padding, with 2 dp on top and 5 dp at the bottom.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f)
                                        .clip(RoundedCornerShape(16.dp))
                                        .padding(start = 5.dp, top = 2.dp, end = 5.dp, bottom = 5.dp)
                                ) {
                                    // Slot 2 uses the same keyed detector and guard, with a size
                                    // check of more than two.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .weight(1f)
                                            .background(Color.Black.copy(alpha = 0.3f))
                                            .clip(RoundedCornerShape(16.dp))
                                            .padding(3.dp)
                                            .pointerInput(if (mainGridParticipants.size > 2) mainGridParticipants[2] else Unit) {
                                                if (mainGridParticipants.size > 2) {
                                                    detectTapGestures(onDoubleTap = {
                                                        fullScreenParticipant = mainGridParticipants[2]
                                                        displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                                    }, onTap = { onShowControls() })
                                                } else {
                                                    detectTapGestures(onTap = { onShowControls() })
                                                }
                                            },
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        if (mainGridParticipants.size > 2) {
                                            ParticipantItem(
                                                room = room,
                                                callParticipant = mainGridParticipants[2],
                                                modifier = Modifier.fillMaxSize(),
                                                isSpeaking = activeParticipants.contains(mainGridParticipants[2].participant),
                                                isInPipMode = compact,
                                                showStats = highlighted
                                            )
                                        }
                                    }
                                    // Slot 3 is the last grid cell, and its guard needs all four
                                    // main participants.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .weight(1f)
                                            .background(Color.Black.copy(alpha = 0.3f))
                                            .clip(RoundedCornerShape(16.dp))
                                            .padding(3.dp)
                                            .pointerInput(if (mainGridParticipants.size > 3) mainGridParticipants[3] else Unit) {
                                                if (mainGridParticipants.size > 3) {
                                                    detectTapGestures(onDoubleTap = {
                                                        fullScreenParticipant = mainGridParticipants[3]
                                                        displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                                    }, onTap = { onShowControls() })
                                                } else {
                                                    detectTapGestures(onTap = { onShowControls() })
                                                }
                                            },
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        if (mainGridParticipants.size > 3) {
                                            ParticipantItem(
                                                room = room,
                                                callParticipant = mainGridParticipants[3],
                                                modifier = Modifier.fillMaxSize(),
                                                isSpeaking = activeParticipants.contains(mainGridParticipants[3].participant),
                                                isInPipMode = compact,
                                                showStats = highlighted
                                            )
                                        }
                                    }
                                }
                            }

                            // In compact mode the overflow participants are not shown at all. They
                            // also never move into the grid, because the split above is fixed at
                            // four.
                            if (extraParticipants.isNotEmpty() && !compact) {
                                // LazyColumn composes only the cards that are visible, and it
                                // scrolls when they do not fit. Cards are 8 dp apart and inset 8
                                // dp from the edges.
                                LazyColumn(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .weight(0.2f)
                                        .padding(horizontal = 8.dp, vertical = 8.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // Each card captures its own participant for the double-tap
                                    // handler. The card's compact parameter is given highlighted,
                                    // and the card passes it to ParticipantItem as highlighted, so
                                    // overflow cards follow the same highlight flag as the grid
                                    // tiles.
                                    items(extraParticipants) { extra ->
                                        AdditionalParticipantCard(
                                            room = room,
                                            callParticipant = extra,
                                            activeParticipants = activeParticipants,
                                            onDoubleClick = {
                                                fullScreenParticipant = extra
                                                displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                            },
                                            modifier = Modifier.fillMaxSize(),
                                            compact = highlighted
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // Portrait veya ek katılımcı yoksa: 2x2 grid, ek katılımcılar altta
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // When there is an overflow strip, the grid gets 0.8 of the height
                            // left after the two 8 dp spacers and the strip gets 0.2. Example: for
                            // 1000 dp of height, 984 dp remain, giving the grid about 787 dp and
                            // the strip about 197 dp. Without overflow, or in compact mode where
                            // the strip is left out, the grid is the only weighted child and fills
                            // the height.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(if (extraParticipants.isNotEmpty()) 0.8f else 1f)
                            ) {
                                // Portrait with three or more participants, and landscape with
                                // exactly four, come here. The block repeats the landscape grid
                                // with the same per-slot checks.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f)
                                        .padding(start = 5.dp, top = 5.dp, end = 5.dp, bottom = 2.dp)
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .weight(1f)
                                            .background(Color.Black.copy(alpha = 0.3f))
                                            .clip(RoundedCornerShape(16.dp))
                                            .padding(3.dp)
                                            .pointerInput(if (mainGridParticipants.isNotEmpty()) mainGridParticipants[0] else Unit) {
                                                // Here a slot can really be empty: with three
                                                // participants slot 3 stays blank and only sends
                                                // single taps on.
                                                if (mainGridParticipants.isNotEmpty()) {
                                                    detectTapGestures(onDoubleTap = {
                                                        fullScreenParticipant = mainGridParticipants[0]
                                                        displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                                    }, onTap = { onShowControls() })
                                                } else {
                                                    detectTapGestures(onTap = { onShowControls() })
                                                }
                                            },
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        if (mainGridParticipants.isNotEmpty()) {
                                            ParticipantItem(
                                                room = room,
                                                callParticipant = mainGridParticipants[0],
                                                modifier = Modifier.fillMaxSize(),
                                                isSpeaking = activeParticipants.contains(mainGridParticipants[0].participant),
                                                isInPipMode = compact,
                                                showStats = highlighted
                                            )
                                        }
                                    }
                                    // Slot 1 of the portrait grid, guarded by a size check of more
                                    // than one.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .weight(1f)
                                            .background(Color.Black.copy(alpha = 0.3f))
                                            .clip(RoundedCornerShape(16.dp))
                                            .padding(3.dp)
                                            .pointerInput(if (mainGridParticipants.size > 1) mainGridParticipants[1] else Unit) {
                                                if (mainGridParticipants.size > 1) {
                                                    detectTapGestures(onDoubleTap = {
                                                        fullScreenParticipant = mainGridParticipants[1]
                                                        displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                                    }, onTap = { onShowControls() })
                                                } else {
                                                    detectTapGestures(onTap = { onShowControls() })
                                                }
                                            },
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        if (mainGridParticipants.size > 1) {
                                            ParticipantItem(
                                                room = room,
                                                callParticipant = mainGridParticipants[1],
                                                modifier = Modifier.fillMaxSize(),
                                                isSpeaking = activeParticipants.contains(mainGridParticipants[1].participant),
                                                isInPipMode = compact,
                                                showStats = highlighted
                                            )
                                        } else {
                                            // The placeholder darkens an empty slot 1. The other
                                            // slots show only their tile fill when empty.
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxSize()
                                                    .background(Color.DarkGray.copy(alpha = 0.5f))
                                            )
                                        }
                                    }
                                }
                                // The lower row of the portrait grid, mirroring the padding of the
                                // row above.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f)
                                        .clip(RoundedCornerShape(16.dp))
                                        .padding(start = 5.dp, top = 2.dp, end = 5.dp, bottom = 5.dp)
                                ) {
                                    // Slot 2 of the portrait grid. It is filled whenever this
                                    // branch runs, because the branch needs at least three
                                    // participants.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .weight(1f)
                                            .background(Color.Black.copy(alpha = 0.3f))
                                            .clip(RoundedCornerShape(16.dp))
                                            .padding(3.dp)
                                            .pointerInput(if (mainGridParticipants.size > 2) mainGridParticipants[2] else Unit) {
                                                if (mainGridParticipants.size > 2) {
                                                    detectTapGestures(onDoubleTap = {
                                                        fullScreenParticipant = mainGridParticipants[2]
                                                        displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                                    }, onTap = { onShowControls() })
                                                } else {
                                                    detectTapGestures(onTap = { onShowControls() })
                                                }
                                            },
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        if (mainGridParticipants.size > 2) {
                                            ParticipantItem(
                                                room = room,
                                                callParticipant = mainGridParticipants[2],
                                                modifier = Modifier.fillMaxSize(),
                                                isSpeaking = activeParticipants.contains(mainGridParticipants[2].participant),
                                                isInPipMode = compact,
                                                showStats = highlighted
                                            )
                                        }
                                    }
                                    // Slot 3 of the portrait grid. It stays empty when there are
                                    // exactly three participants.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .weight(1f)
                                            .background(Color.Black.copy(alpha = 0.3f))
                                            .clip(RoundedCornerShape(16.dp))
                                            .padding(3.dp)
                                            .pointerInput(if (mainGridParticipants.size > 3) mainGridParticipants[3] else Unit) {
                                                if (mainGridParticipants.size > 3) {
                                                    detectTapGestures(onDoubleTap = {
                                                        fullScreenParticipant = mainGridParticipants[3]
                                                        displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                                    }, onTap = { onShowControls() })
                                                } else {
                                                    detectTapGestures(onTap = { onShowControls() })
                                                }
                                            },
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        if (mainGridParticipants.size > 3) {
                                            ParticipantItem(
                                                room = room,
                                                callParticipant = mainGridParticipants[3],
                                                modifier = Modifier.fillMaxSize(),
                                                isSpeaking = activeParticipants.contains(mainGridParticipants[3].participant),
                                                isInPipMode = compact,
                                                showStats = highlighted
                                            )
                                        }
                                    }
                                }
                            }

                            // Like the side column, the bottom strip appears only when there is
                            // overflow and compact is false. The 8 dp spacers around it have fixed
                            // heights that sit outside the weighted split.
                            if (extraParticipants.isNotEmpty() && !compact) {
                                Spacer(Modifier.height(8.dp)) // Grid ile altındaki alan arasında boşluk
                                // LazyRow scrolls sideways, so any number of overflow cards fits
                                // within the strip's share of the height. Cards are 8 dp apart.
                                LazyRow(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(0.2f)
                                        .padding(horizontal = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // The cards are set up the same way as in the landscape side
                                    // column.
                                    items(extraParticipants) { extra ->
                                        AdditionalParticipantCard(
                                            room = room,
                                            callParticipant = extra,
                                            activeParticipants = activeParticipants,
                                            onDoubleClick = {
                                                fullScreenParticipant = extra
                                                displayMode = VideoDisplayMode.PARTICIPANT_FULLSCREEN
                                            },
                                            modifier = Modifier.fillMaxSize(),
                                            compact = highlighted
                                        )
                                    }
                                }
                                Spacer(Modifier.height(8.dp)) // Altında boşluk bırak
                            }
                        }
                    }
                }
            }
        }
        // The enlarged view does not use the caller's modifier or the background image; it paints
        // plain black instead.
        VideoDisplayMode.PARTICIPANT_FULLSCREEN -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .pointerInput(Unit) {
                        // The detector is keyed on Unit, so it is set up once. A double tap
                        // anywhere returns to the grid and clears the stored participant, and a
                        // single tap shows the controls.
                        detectTapGestures(onDoubleTap = {
                            displayMode = VideoDisplayMode.GRID_VIEW
                            fullScreenParticipant = null
                        }, onTap = { onShowControls() })
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // If no participant is stored, only the black box is drawn. Otherwise the stored
                // participant gets the same speaking check and flags as a grid tile.
                fullScreenParticipant?.let {
                    ParticipantItem(
                        room,
                        it,
                        Modifier.fillMaxSize(),
                        activeParticipants.contains(it.participant),
                        compact,
                        highlighted
                    )
                }
            }
        }
        else -> {
            // Fallback for any other mode: it shows the background image and handles single taps
            // for the controls, with no tiles.
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectTapGestures(onTap = { onShowControls() })
                    }
                ,
                contentAlignment = Alignment.TopStart
            ) {
                BackgroundImage()
            }
        }
    }
}

/**
 * Draws one overflow participant as a rounded card over a dark gray fill. Its compact parameter
 * does not make the item compact: ParticipantItem always gets compact set to false, and this value
 * is passed as highlighted instead.
 */
@Composable
fun AdditionalParticipantCard(
    room: Room,
    callParticipant: CallParticipant,
    activeParticipants: List<Participant> = emptyList(),
    onDoubleClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    compact: Boolean
) {
    // One shape is used for both the fill and the clip, so the corners of the fill match the
    // clipped content.
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier = modifier
            .background(Color.DarkGray.copy(alpha = 0.8f),shape)
            .clip(shape) // Yuvarlatılmış köşeler
            .pointerInput(callParticipant) {
                // Keyed on the participant, so a reused card's detector calls the callback of the
                // participant it now shows. Only double taps are handled here, and they call
                // onDoubleClick. In ConferenceVideo, that callback stores this participant and
                // switches to the enlarged view.
                detectTapGestures(onDoubleTap = { onDoubleClick() })
            },

        contentAlignment = Alignment.TopStart
    ) {
        // isSpeaking is checked the same way as for the grid tiles, by looking for the wrapped
        // participant in activeParticipants by equality.
        ParticipantItem(
            room = room,
            callParticipant = callParticipant,
            modifier = Modifier.fillMaxSize(),
            isSpeaking = activeParticipants.contains(callParticipant.participant),
            isInPipMode = false,
            showStats = compact,
            true
        )
    }
}
