/*
 * Draws the in-call control bar: one row of round buttons for a more-options menu, camera toggle,
 * camera flip, audio output, microphone and hang-up, each drawn by CallControlButton and styled
 * from CallScreenState. Two remembered booleans decide whether the two DropdownMenus are expanded,
 * and the open and dismiss handlers here report that change to the caller through
 * onShowDropdownListener. Audio devices and the current selection are read straight from the
 * optional AudioSwitchHandler when clicked or composed, so a null handler gives an empty device
 * menu. Video, microphone, screen-share and hang-up actions are passed through to caller
 * callbacks.
 */
package org.prisanex.call.ui.components.callcontrol

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.twilio.audioswitch.AudioDevice
import io.livekit.android.audio.AudioSwitchHandler
import org.prisanex.call.CallScreenState
import org.prisanex.call.R
import org.prisanex.call.ui.callHangupColor
import org.prisanex.call.ui.veryDarkGray
import org.prisanex.call.util.getDeviceIconForCallControlHub

@Composable
fun CallControls(
    callScreenState: CallScreenState,
    audioSwitchHandler: AudioSwitchHandler? = null,
    onEndCall: () -> Unit,
    onToggleVideo: () -> Unit,
    onFlipCamera: () -> Unit,
    onToggleMicrophone: () -> Unit,
    onStopScreenShare: () -> Unit = {},
    onScreenShare: (String) -> Unit = { },
    onShowDropdownListener: (Boolean) -> Unit = { },
    onScreenShareError: () -> Unit = { },
    onVideoErrorClick: () -> Unit = { },
    isScreenSharing: Boolean = false
) {
    // Menu-open flags kept across recompositions; showMoreMenu is also handed to ScreenShareMenu
    // so its items can change it.
    val showMoreMenu = remember { mutableStateOf(false) }
    val showAudioDropdownMenu = remember { mutableStateOf(false) }

    // Strings are resolved here because stringResource is composable and cannot be called inside
    // the click lambdas below.
    val startScreenShare = stringResource(id = R.string.start_screen_share)
    val stopScreenShare = stringResource(id = R.string.stop_screen_share)
    val screenShareErrorVideoOn = stringResource(id = R.string.screen_share_error_video_on)
    val videoErrorScreenShareOn = stringResource(id = R.string.video_error_screen_share_on)
    val enableNoiseCancellation = stringResource(id = R.string.enable_noise_cancellation)
    val disableNoiseCancellation = stringResource(id = R.string.disable_noise_cancellation)

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // More
        Box(contentAlignment = Alignment.TopStart) {
            CallControlButton(
                iconPainter = painterResource(id = R.drawable.ic_call_more),
                onClick = remember(onShowDropdownListener) {
                    {
                        // The caller is told a menu is opening before the flag expands it.
                        onShowDropdownListener(true)
                        showMoreMenu.value = true
                    }
                },
                backgroundColor = Color.White.copy(alpha = 0.25f)
            )

            DropdownMenu(
                expanded = showMoreMenu.value,
                onDismissRequest = remember(onShowDropdownListener) {
                    {
                        // Dismissing by tapping outside or pressing back clears the flag and then
                        // reports false, mirroring the open handler.
                        showMoreMenu.value = false
                        onShowDropdownListener(false)
                    }
                },
                modifier = Modifier.background(veryDarkGray),
            ) {
                // Screen-share and noise-cancellation labels plus their callbacks are forwarded,
                // so what the menu offers and how it closes are decided inside ScreenShareMenu.
                ScreenShareMenu(
                    state = callScreenState,
                    stopScreenShare = stopScreenShare,
                    startScreenShare = startScreenShare,
                    onScreenShare = onScreenShare,
                    screenShareErrorVideoOn = screenShareErrorVideoOn,
                    onStopScreenShare = onStopScreenShare,
                    onShowDropdownListener = onShowDropdownListener,
                    onScreenShareError = onScreenShareError,
                    isScreenSharing = isScreenSharing,
                    disableNoiseCancellation = disableNoiseCancellation,
                    enableNoiseCancellation = enableNoiseCancellation,
                    onVideoErrorClick = onVideoErrorClick,
                    showMoreMenu = showMoreMenu
                )
            }
        }
        // Toggle Camera
        CallControlButton(
            iconPainter = painterResource(id = R.drawable.ic_call_video),
            onClick = remember(callScreenState, onScreenShare, videoErrorScreenShareOn, onToggleVideo) {
                {
                    // While screencasting, the camera button never touches video: with
                    // screencastEnabled true it calls onScreenShare(videoErrorScreenShareOn) and
                    // onToggleVideo is skipped.
                    if (callScreenState.screencastEnabled) {
                        onScreenShare(videoErrorScreenShareOn)
                    } else {
                        onToggleVideo()
                    }
                }
            },
            backgroundColor = if (callScreenState.isVideoEnabled) Color.White else Color.White.copy(
                alpha = if (callScreenState.screencastEnabled) 0.15f else 0.25f
            ),
            iconTint = if (callScreenState.screencastEnabled || callScreenState.isVideoEnabled) {
                // Gray icon pairs with two looks: video on gives a white background, while video
                // off during a screencast gives alpha 0.15, unlike plain off at alpha 0.25 with a
                // white icon.
                Color.Gray
            } else {
                Color.White
            }
        )

        // Flip Camera
        if (callScreenState.isVideoEnabled) {
            // Flip is composed only while video is enabled, so the row has one button fewer when
            // the camera is off.
            CallControlButton(
                iconPainter = painterResource(id = R.drawable.ic_call_flip_camera),
                onClick = remember(onFlipCamera) {
                    {
                        onFlipCamera()
                    }
                },
                backgroundColor = Color.White.copy(alpha = 0.25f),
                iconTint = Color.White
            )
        }
        // Select Audio Device
        Box(contentAlignment = Alignment.TopStart) {
            CallControlButton(
                iconPainter = painterResource(id = getDeviceIconForCallControlHub(callScreenState.selectedAudioDevice)),
                onClick = remember(audioSwitchHandler, onShowDropdownListener) {
                    {
                        // A null handler yields an empty list and null selection, which always
                        // falls through to opening the dropdown.
                        val devices = audioSwitchHandler?.availableAudioDevices ?: emptyList()
                        val selected = audioSwitchHandler?.selectedAudioDevice

                        // With exactly two devices and a known selection the button toggles
                        // directly instead of opening a menu: for [Earpiece, Speakerphone] with
                        // Earpiece selected, it selects Speakerphone. Any other count, or no
                        // selection, opens the device menu.
                        if (
                            devices.size == 2 &&
                            selected != null
                        ) {
                            // firstOrNull returns null if every entry equals the selection, and
                            // then nothing is selected.
                            val otherDevice = devices.firstOrNull { it != selected }
                            if (otherDevice != null) {
                                audioSwitchHandler?.selectDevice(otherDevice)
                            }
                        } else {
                            onShowDropdownListener(true)
                            showAudioDropdownMenu.value = true
                        }
                    }
                },
                backgroundColor = if (callScreenState.selectedAudioDevice is AudioDevice.Speakerphone) {
                    // Speakerphone is the only device drawn in the highlighted style, white
                    // background with gray icon; all others use the dimmed style.
                    Color.White
                } else {
                    Color.White.copy(alpha = 0.25f)
                },
                iconTint = if (callScreenState.selectedAudioDevice is AudioDevice.Speakerphone) {
                    Color.Gray
                } else {
                    Color.White
                }
            )

            DropdownMenu(
                expanded = showAudioDropdownMenu.value,
                onDismissRequest = remember(onShowDropdownListener) {
                    {
                        // Same order as the more-menu dismiss: clear the flag, then report false.
                        showAudioDropdownMenu.value = false
                        onShowDropdownListener(false)
                    }
                },
                modifier = Modifier.background(veryDarkGray),
            ) {
                // The list and selection come from the handler each time the menu content
                // composes, while the button icon and colors use
                // callScreenState.selectedAudioDevice, so the two can differ until the state
                // catches up.
                val residualAudioDevices = audioSwitchHandler?.availableAudioDevices ?: emptyList()
                val selectedAudioDevice = audioSwitchHandler?.selectedAudioDevice
                // Each device gets one item, marked selected when it equals the handler's current
                // device; its click lambda is remembered per handler, device and listener.
                residualAudioDevices.forEach { device ->
                    CallAudioDropdownItem(device, selectedAudioDevice == device, remember(
                        audioSwitchHandler,
                        device,
                        onShowDropdownListener
                    ) {
                        {
                            // Selecting a device closes the menu and reports false, so every path
                            // out of this menu tells the caller it is gone.
                            audioSwitchHandler?.selectDevice(device)
                            showAudioDropdownMenu.value = false
                            onShowDropdownListener(false)
                        }
                    })
                }
            }
        }
        // Toggle Microphone
        CallControlButton(
            iconPainter = painterResource(id = R.drawable.ic_call_mic_off),
            onClick = onToggleMicrophone,
            backgroundColor = if (callScreenState.isMuted) Color.White else Color.White.copy(alpha = 0.25f),
            iconTint = if (callScreenState.isMuted) {
                // Muted uses the highlighted style, white background with gray icon, the same as
                // enabled video and speakerphone.
                Color.Gray
            } else {
                Color.White
            }
        )
        // End Call
        CallControlButton(
            iconPainter = painterResource(id = R.drawable.ic_call_filled),
            onClick = onEndCall,
            backgroundColor = callHangupColor,
            iconTint = Color.White
        )
    }
}
