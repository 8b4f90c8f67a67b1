/*
 * Emits the more menu's dropdown entries. Every entry first runs close(), which hides the menu and
 * tells the listener, and then does its action. The stop-or-start entry and the noise entry both
 * follow the current call state.
 */
package org.prisanex.call.ui.components.callcontrol

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.prisanex.call.ActiveCallRoom
import org.prisanex.call.CallScreenState
import org.prisanex.call.R

/**
 * The entries of the call controls' more menu: start or stop sharing the screen (not while the
 * camera is on) and turn noise cancellation on or off. Each entry closes the menu.
 */
@Composable
fun ScreenShareMenu(
    state: CallScreenState,
    stopScreenShare: String,
    startScreenShare: String,
    onScreenShare: (String) -> Unit,
    screenShareErrorVideoOn: String,
    onStopScreenShare: () -> Unit,
    onShowDropdownListener: (Boolean) -> Unit,
    onScreenShareError: () -> Unit,
    isScreenSharing: Boolean,
    disableNoiseCancellation: String,
    enableNoiseCancellation: String,
    onVideoErrorClick: () -> Unit,
    showMoreMenu: MutableState<Boolean>
) {
    fun close() {
        showMoreMenu.value = false
        onShowDropdownListener(false)
    }
    // Either flag alone is enough to offer stop rather than start.
    if (isScreenSharing || state.screencastEnabled) {
        CallDropdownItem(stopScreenShare, R.drawable.ic_call_screen_share) {
            close()
            onStopScreenShare()
        }
    } else {
        CallDropdownItem(startScreenShare, R.drawable.ic_call_screen_share) {
            close()
            // While the camera is on, the error callback runs and onScreenShare gets the error
            // text instead of the start text.
            if (state.isVideoEnabled) {
                onScreenShareError()
                onScreenShare(screenShareErrorVideoOn)
            } else {
                onScreenShare(startScreenShare)
            }
        }
    }
    // The label offers the opposite of the current state.
    val noiseCancellationText = if (state.noiseCancellationEnabled) disableNoiseCancellation else enableNoiseCancellation
    CallDropdownItem(noiseCancellationText, R.drawable.ic_call_noise_cancellation) {
        close()
        // ActiveCallRoom does the toggling. The label changes once state.noiseCancellationEnabled
        // changes.
        ActiveCallRoom.toggleNoiseCancellation()
    }
}
