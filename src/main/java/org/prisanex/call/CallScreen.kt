/*
 * Draws the in-call screen: a background image, a video layout chosen from the participants' video
 * state, and an overlay with a top bar, an avatar or stats area and the call controls. Data comes
 * from CallScreenState and the LiveKit Room, and most user actions are passed out through the
 * callback parameters. Remembered flags tie the parts together: taps and child onShowControls
 * callbacks set showControl, the LaunchedEffect clears it after three seconds, and the dropdown
 * flag holds that timer back. The top bar opens an invite sheet that can draw a phone-number
 * watermark over the participant list.
 */
package org.prisanex.call

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.room.Room
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.prisanex.call.ui.components.ConferenceVideo
import org.prisanex.call.ui.components.FullScreenVideo
import org.prisanex.call.ui.components.OneToOneVideo
import org.prisanex.call.ui.components.ProfileImage
import org.prisanex.call.ui.components.StatsView
import org.prisanex.call.ui.components.bottomsheet.ParticipantBottomSheet
import org.prisanex.call.ui.components.callcontrol.CallControls
import org.prisanex.call.ui.components.topbar.TopBar
import org.prisanex.call.util.getAudioTrack
import org.prisanex.call.util.hasActiveVideoByParticipant
import org.prisanex.call.watermark.CallWatermarkManager
import org.prisanex.call.watermark.WatermarkProviderHolder

// ============================================================
// MAIN CALL SCREEN
// ============================================================
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallScreen(
    modifier: Modifier = Modifier,
    room: Room?,
    callScreenState: CallScreenState,
    handler: AudioSwitchHandler? = null,
    onEndCall: () -> Unit = {},
    onToggleVideo: () -> Unit = {},
    onFlipCamera: () -> Unit = {},
    onToggleMicrophone: () -> Unit = {},
    onStartScreenShare: () -> Unit = {},
    onInviteParticipant: (ArrayList<String>) -> Unit = {},
    onBackPressed: () -> Unit = {},
    onToggleStats: () -> Unit = {},
    onToggleNoiseCancellation: () -> Unit = {},
    isNoiseCancellationAvailable: Boolean = false
) {
    // Drives the visibility of both the top bar and the controls. Taps and the video components'
    // onShowControls set it true, and only the LaunchedEffect timer sets it back to false.
    var showControl by remember { mutableStateOf(true) }
    val inviteParticipantListSheetState = rememberModalBottomSheetState()
    var showInviteParticipantListSheet by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Mirrors the CallControls dropdown state reported through onShowDropdownListener, so the
    // auto-hide timer cannot hide the controls while a menu is open.
    var areOptionDropdownShown by remember { mutableStateOf(false) }
    // Resolved during composition because stringResource is composable. The onScreenShare lambda
    // runs later, outside composition, and compares its message against this value.
    val startScreenShareText = stringResource(R.string.start_screen_share)

    val currentLocalParticipant = callScreenState.localParticipant
    // Takes the first participant whose participant differs from the local one, which is the
    // remote peer in a one-to-one call. It is null when the list is empty or holds only the local
    // participant.
    val currentParticipant = callScreenState.participants.find { it.participant != currentLocalParticipant?.participant }
    // Conference calls count as having video even without camera tracks, so the controls auto-hide
    // there as well.
    val haveVideo = callScreenState.hasVideo() || callScreenState.isConference


    // Hide the controls after a short delay while video is shown and no dropdown is open
    LaunchedEffect(showControl, haveVideo, areOptionDropdownShown) {
        // The effect restarts whenever any key changes. If the controls reappear (showControl goes
        // from false to true), a fresh 3000 ms wait begins. Opening a dropdown changes a key and
        // cancels the pending delay, so nothing is hidden while the menu is open.
        if (showControl && haveVideo && !areOptionDropdownShown) {
            delay(3000)
            showControl = false
        }
    }
    // Declared before the content Box, so it is drawn beneath it. It holds only the background and
    // a tap detector that brings the controls back.
    Box(
        modifier = Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures(onTap = { showControl = true }) },
        contentAlignment = Alignment.TopStart
    ) {
        BackgroundImage()
    }
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Is false when there is no local participant. The next line treats a missing remote
        // participant the same way.
        val isLocalParticipantHaveVideo = currentLocalParticipant?.participant?.let { hasActiveVideoByParticipant(it) } ?: false
        val isRemoteParticipantHaveVideo = currentParticipant?.participant?.let { hasActiveVideoByParticipant(it) } ?: false

        // One-to-one layouts need a room. Conferences go to ConferenceVideo. With a null room,
        // only the background and the overlay are drawn.
        if (room != null && !callScreenState.isConference) {
            if (isRemoteParticipantHaveVideo && isLocalParticipantHaveVideo) {
                OneToOneVideo(
                    room = room,
                    remoteParticipants = currentParticipant,
                    localParticipant = currentLocalParticipant,
                    joinedParticipants = callScreenState.activeSpeakers,
                    onShowControls = { showControl = true },
                    isVideoEnabled = callScreenState.isVideoEnabled,
                    isAudioEnabled = !callScreenState.isMuted
                )
            } else {
                // Only one side has video in this branch. For example, with the local camera on
                // and the remote camera off, the local video is shown full screen. When neither
                // side has video, nothing is drawn here and the avatar below is shown instead.
                val videoToShow = when {
                    isLocalParticipantHaveVideo -> currentLocalParticipant
                    isRemoteParticipantHaveVideo -> currentParticipant
                    else -> null
                }

                if (videoToShow != null) {
                    // Has its own tap detector so that tapping the full-screen video restores the
                    // controls.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .pointerInput(Unit) { detectTapGestures(onTap = { showControl = true }) },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The PiP and stats flags are passed by position.
                        FullScreenVideo(Modifier.fillMaxSize(),room, videoToShow, callScreenState.activeSpeakers, callScreenState.isInPIPMode, callScreenState.showStats)
                    }
                }
            }
        } else if (room != null) {
            // compact follows PiP mode and highlighted follows showStats.
            ConferenceVideo(
                room = room,
                participants = callScreenState.participants,
                participant = currentLocalParticipant,
                activeParticipants = callScreenState.activeSpeakers,
                onShowControls = { showControl = true },
                compact = callScreenState.isInPIPMode,
                highlighted = callScreenState.showStats
            )
        }

        // Controls overlay
        Column(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(1f)
                .statusBarsPadding()
                .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // In PiP mode the top bar stays hidden whatever showControl says.
            AnimatedVisibility(
                visible = showControl && !callScreenState.isInPIPMode,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Adding a contact only sets the sheet flag. The sheet itself also needs a
                // non-null participantsList and must not be in PiP mode.
                TopBar(
                    onBackPressed = onBackPressed,
                    onAddContact = { showInviteParticipantListSheet = true },
                    callScreenState = callScreenState
                )
            }

            // Together with the matching spacer below, this centres the avatar between the top bar
            // and the controls, and pushes the controls to the bottom.
            Spacer(modifier = Modifier.weight(1f))

            // Checks hasVideo() rather than haveVideo, so a conference with no video tracks still
            // shows the avatar above the conference layout.
            if (!callScreenState.hasVideo()) {
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // Avatar
                    ProfileImage(
                        bitmap = callScreenState.callerAvatar,
                        isMuted = currentParticipant?.participant?.let { !it.isMicrophoneEnabled && !callScreenState.isInPIPMode } ?: false
                    )

                    // Stats View
                    if (callScreenState.showStats && !callScreenState.isInPIPMode && !callScreenState.isConference && room != null) {
                        // Shown only in one-to-one calls, outside PiP mode, with a room present.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each side's stats appear only when getAudioTrack returns a track for
                            // that participant. Here the local side is labelled with isLocal =
                            // true.
                            currentLocalParticipant?.let { participant ->
                                getAudioTrack(participant.participant)?.let { audioTrack ->
                                    StatsView(
                                        track = audioTrack,
                                        showLabel = true,
                                        isLocal = true
                                    )
                                }
                            }
                            // The remote side, labelled with isLocal = false. It is skipped when
                            // there is no remote participant.
                            currentParticipant?.let { participant ->
                                getAudioTrack(participant.participant)?.let { audioTrack ->
                                    StatsView(
                                        track = audioTrack,
                                        showLabel = true,
                                        isLocal = false
                                    )
                                }
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.weight(1f))

            // Uses the same visibility rule as the top bar, so both fade in and out together.
            AnimatedVisibility(
                visible = showControl && !callScreenState.isInPIPMode,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            Color.DarkGray.copy(alpha = 0.9f),
                            RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp, bottomEnd = 24.dp, bottomStart = 24.dp)
                        )
                        .padding(vertical = 18.dp)
                ) {
                    // Stopping a screen share calls ActiveCallRoom directly instead of going
                    // through a callback parameter. The dropdown listener feeds
                    // areOptionDropdownShown, which pauses auto-hide.
                    CallControls(
                        callScreenState = callScreenState,
                        audioSwitchHandler = handler,
                        onEndCall = onEndCall,
                        onToggleVideo = onToggleVideo,
                        onFlipCamera = onFlipCamera,
                        onToggleMicrophone = onToggleMicrophone,
                        onStopScreenShare = { ActiveCallRoom.stopScreenCapture() },
                        onScreenShare = { message ->
                            if (message == startScreenShareText) onStartScreenShare() else coroutineScope.launch {
                                // A message other than the start text is shown as a short
                                // snackbar. It is launched in coroutineScope because showSnackbar
                                // suspends until the snackbar is dismissed.
                                snackbarHostState.showSnackbar(message = message, duration = SnackbarDuration.Short)
                            }
                        },
                        onShowDropdownListener = { isExpanded ->
                            areOptionDropdownShown = isExpanded
                        },
                        isScreenSharing = callScreenState.screencastEnabled
                    )
                }
            }
        }

        // Aligned to the bottom centre of the content Box and raised 100 dp from the bottom edge.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 100.dp)
        )

        // Entering PiP mode hides the sheet without clearing showInviteParticipantListSheet, so
        // the sheet reappears when PiP mode ends.
        if (showInviteParticipantListSheet && callScreenState.participantsList != null && !callScreenState.isInPIPMode) {
            // Dismissing the sheet is the only path that clears the flag.
            ModalBottomSheet(
                onDismissRequest = { showInviteParticipantListSheet = false },
                sheetState = inviteParticipantListSheetState,
                containerColor = Color(0xFF1E1F21)
            ) {
                Box {
                    // conferenceId is a Boolean, true only when groupId is non-null and non-empty.
                    ParticipantBottomSheet(
                        conferenceId = callScreenState.groupId?.isNotEmpty() == true,
                        participants = callScreenState.participantsList,
                        isConferenceCallConfigEnabled = callScreenState.conferenceCallConfigEnabled,
                        onCallClick = onInviteParticipant
                    )
                    // Remembered inside the sheet's content, so the provider is read again each
                    // time the sheet enters composition.
                    val provider = remember { WatermarkProviderHolder.getProvider() }
                    // A null provider means no watermark.
                    val isWatermarkEnabled = remember(provider) { provider?.isWatermarkEnabled ?: false }

                    if (isWatermarkEnabled && provider != null) {
                        val phone = remember(provider) { provider.localNumber }

                        // The watermark is skipped for an empty number and for the literal "No
                        // Stored Number".
                        if (phone.isNotEmpty() && phone != "No Stored Number") {
                            // The factory runs once when the view is created, sizing the watermark
                            // grid from calculateGrid. matchParentSize lays it over the
                            // participant list without changing the Box's size.
                            AndroidView(
                                factory = { _ ->
                                    val (rows, columns) = CallWatermarkManager.calculateGrid()

                                    provider.createWatermarkView(
                                        text = phone,
                                        rows = rows,
                                        columns = columns
                                    )
                                },
                                modifier = Modifier.matchParentSize()
                            )
                        }
                    }
                }
            }
        }
    }
}


// ============================================================
// BACKGROUND
// ============================================================
@Composable
fun BackgroundImage() {
    // Crop fills the screen and keeps the image's aspect ratio, trimming any overflow. A null
    // contentDescription means accessibility services skip the image.
    Image(
        painter = painterResource(R.drawable.call_background_image),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
