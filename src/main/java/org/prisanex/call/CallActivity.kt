/*
 * Shows the call screen that fits the shared call state and follows that state as it changes. An
 * incoming call that has not started gets the accept/decline screen, any other call gets the full
 * call screen, and a null state closes the activity. Buttons act on ActiveCallRoom, and screen
 * sharing first passes through the system consent dialog.
 */
package org.prisanex.call

import android.content.Context
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.prisanex.call.audio.RNNoiseAudioProcessor
import org.prisanex.call.ui.IncomingCallScreen

/**
 * The call screen: while a call received here rings, its caller with accept and decline; then
 * the call itself (CallScreen). It closes when the call state is gone.
 */
class CallActivity : ComponentActivity() {

    /**
     * Registered as a property so the launcher exists before the activity is started, as the
     * result API requires; a cancelled dialog or a missing result intent starts nothing.
     */
    private val screenCapture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.takeIf { result.resultCode == RESULT_OK }?.let { ActiveCallRoom.startScreenCapture(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // collectAsState re-runs this block each time ActiveCallRoom publishes a new state.
            val state by ActiveCallRoom.callState.collectAsState()
            val current = state
            if (current == null) {
                // LaunchedEffect keyed on Unit calls finish once when this branch enters
                // composition, not on every recomposition while the state stays null.
                LaunchedEffect(Unit) { finish() }
            } else if (current.direction == CallDirection.INCOMING && current.startedAt == null) {
                IncomingCallScreen(
                    callScreenState = current,
                    onAccept = { ActiveCallRoom.acceptCall() },
                    onDecline = { ActiveCallRoom.sendDenyCallRequestRoom() }
                )
            } else {
                // Reached for outgoing calls from the start and for incoming ones once startedAt
                // is set, so accepting switches screens without restarting the activity.
                CallScreen(
                    room = ActiveCallRoom.room,
                    callScreenState = current,
                    handler = ActiveCallRoom.getAudioSwitchHandler(),
                    onEndCall = { ActiveCallRoom.endCall() },
                    onToggleVideo = { ActiveCallRoom.onToggleVideo() },
                    onFlipCamera = { ActiveCallRoom.flipCamera() },
                    onToggleMicrophone = { ActiveCallRoom.onToggleMicrophone() },
                    onStartScreenShare = {
                        val projection = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                        screenCapture.launch(projection.createScreenCaptureIntent())
                    },
                    onInviteParticipant = { numbers -> lifecycleScope.launch { inviteMembers(numbers, applicationContext) } },
                    onBackPressed = { finish() },
                    onToggleStats = { ActiveCallRoom.toggleStats() },
                    onToggleNoiseCancellation = { ActiveCallRoom.toggleNoiseCancellation() },
                    isNoiseCancellationAvailable = RNNoiseAudioProcessor.isAvailable()
                )
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: android.content.res.Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        ActiveCallRoom.updatePipModeState(isInPictureInPictureMode)
    }
}
