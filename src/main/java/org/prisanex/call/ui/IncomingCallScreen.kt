/*
 * Draws the ringing-call screen as a background image with a column over it. The column holds the
 * call-type label, the caller's name, the avatar and a row with decline and accept buttons. The
 * buttons only call the onDecline and onAccept lambdas the caller passes in.
 */
package org.prisanex.call.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.prisanex.call.BackgroundImage
import org.prisanex.call.CallScreenState
import org.prisanex.call.R
import org.prisanex.call.ui.components.IncomingCallerInfo
import org.prisanex.call.ui.components.ProfileImage
import org.prisanex.call.ui.components.callcontrol.CallControlButton

/**
 * A call ringing on this device: who calls, whether with video, and accept and decline.
 */
@Composable
fun IncomingCallScreen(callScreenState: CallScreenState, onAccept: () -> Unit, onDecline: () -> Unit) {
    // The Box stacks the column on top of the background image.
    Box(modifier = Modifier.fillMaxSize()) {
        BackgroundImage()
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Shows the video label when the ringing call has video, otherwise the voice label.
            Text(
                text = stringResource(if (callScreenState.isVideoCall) R.string.incoming_video_call else R.string.incoming_voice_call),
                color = Color.White,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Uses the title if there is one, otherwise the caller's number, otherwise an empty
            // name.
            IncomingCallerInfo(fullName = callScreenState.title ?: callScreenState.caller ?: "", modifier = Modifier.fillMaxWidth())
            // This spacer and the one after the avatar share the free height equally, so the
            // avatar sits midway between the name and the buttons.
            Spacer(modifier = Modifier.weight(1f))
            ProfileImage(bitmap = callScreenState.callerAvatar)
            Spacer(modifier = Modifier.weight(1f))
            // Decline sits on the left and accept on the right, spaced evenly.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                CallControlButton(iconPainter = painterResource(R.drawable.ic_call_end), onClick = onDecline, backgroundColor = callHangupColor)
                CallControlButton(iconPainter = painterResource(R.drawable.ic_call_accept), onClick = onAccept, backgroundColor = callAcceptColor)
            }
        }
    }
}
