/*
 * Draws the header of the call screen's top bar. For a one-to-one call it shows up to three lines
 * taken from the caller name, followed by one status line built from the call state. The status
 * line is always drawn, conferences included, and its text comes from a nested when over state,
 * direction and end reason. The compact flag only lowers the largest font size of the first name
 * line and the status line.
 */
package org.prisanex.call.ui.components.topbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallScreenState
import org.prisanex.call.CallState
import org.prisanex.call.R
import org.prisanex.call.ui.components.ScalableText

@Composable
fun ContactInfo(callScreenState: CallScreenState, compact: Boolean, modifier: Modifier) {
  Column(
    modifier = modifier.padding(top = 8.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Conference calls skip the whole name block, so only the status line appears.
    if (!callScreenState.isConference) {
      // The caller name may carry up to three lines, each shown in its own text
      val name = callScreenState.callerName
      // A null name gives null parts, and getOrNull turns missing lines into null. So "Alice"
      // shows one line, while "A\nB\nC\nD" shows A, B and C and drops D.
      val parts = name?.split("\n")
      val partOne = parts?.getOrNull(0)
      val partTwo = parts?.getOrNull(1)
      val partThree = parts?.getOrNull(2)

      // Each line is tested on its own, so an empty first line still lets lines two and three
      // appear.
      if (!partOne.isNullOrEmpty()) {
        ScalableText(
          modifier = Modifier.padding(horizontal = 5.dp),
          text = partOne,
          style = TextStyle(
            color = Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
          ),
          maxLines = 1,
          minFontSize = 10.sp,
          maxFontSize = if (compact) 18.sp else 22.sp,
        )
      }

      // The 10dp gap is drawn only together with its text, so a missing second line leaves no
      // empty space.
      if (!partTwo.isNullOrEmpty()) {
        Spacer(Modifier.padding(top = 10.dp))
        // No maxLines is passed here, so this line may wrap. The 52dp height cap and the ellipsis
        // limit how much of it is shown.
        ScalableText(
          modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 52.dp)
            .padding(horizontal = 5.dp),
          text = partTwo,
          color = Color.LightGray,
          style = TextStyle(
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
          ),
          overflow = TextOverflow.Ellipsis,
          minFontSize = 8.sp,
          maxFontSize = 20.sp,
        )
      }

      // This mirrors the second line with tighter limits: a 46dp height cap and fonts from 7 to 18
      // sp.
      if (!partThree.isNullOrEmpty()) {
        Spacer(Modifier.padding(top = 4.dp))
        ScalableText(
          modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 46.dp)
            .padding(horizontal = 5.dp),
          text = partThree,
          color = Color.LightGray,
          style = TextStyle(
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
          ),
          overflow = TextOverflow.Ellipsis,
          minFontSize = 7.sp,
          maxFontSize = 18.sp,
        )
      }

      // The gap before the status line is added even when every name line was empty.
      Spacer(Modifier.padding(top = 4.dp))
    }

    // Both whens are expressions with no else branch, so the compiler requires every enum value to
    // be covered. The null reason must be covered too, so adding a value to either enum needs a
    // new branch here.
    val stateText = when (callScreenState.state) {
      CallState.REMOTE_RINGING -> stringResource(R.string.call_state_ringing)
      // Local ringing gives an empty string, so the Text below is still laid out but shows
      // nothing.
      CallState.LOCAL_RINGING -> ""
      CallState.ANSWERING -> stringResource(R.string.call_state_answering)
      CallState.CONNECTING -> stringResource(R.string.call_state_connecting)
      // An outgoing call that is connected still reads as calling. Only incoming calls get the
      // connected label.
      CallState.CONNECTED ->
        stringResource(
          if (callScreenState.direction == CallDirection.OUTGOING) {
            R.string.call_state_calling
          } else {
            R.string.call_state_connected
          },
        )
      CallState.CALLING -> stringResource(R.string.call_state_calling)
      CallState.RECONNECTING -> stringResource(R.string.call_state_reconnecting)
      // The duration string from the state is shown as given, with no formatting here.
      CallState.STARTED -> callScreenState.duration
      // Idle uses the same label as connecting.
      CallState.IDLE -> stringResource(R.string.call_state_connecting)
      CallState.ENDED,
      CallState.FAILED,
      -> {
        // With no reason, the label follows the state, so ENDED shows ended and FAILED shows
        // failed. SUCCESS shows ended even when the state is FAILED.
        when (callScreenState.endOrFailReason) {
          null ->
            if (callScreenState.state == CallState.ENDED) {
              stringResource(R.string.call_state_ended)
            } else {
              stringResource(R.string.call_state_failed)
            }
          CallEndOrFailReason.SUCCESS -> stringResource(R.string.call_state_ended)
          CallEndOrFailReason.ANSWERED_ELSEWHERE ->
            stringResource(R.string.call_state_answered_elsewhere)
          CallEndOrFailReason.DECLINED_ELSEWHERE ->
            stringResource(R.string.call_state_declined_elsewhere)
          CallEndOrFailReason.BUSY_ELSEWHERE -> stringResource(R.string.call_state_busy_elsewhere)
          CallEndOrFailReason.NETWORK_ERROR -> stringResource(R.string.call_state_network_error)
          CallEndOrFailReason.REMOTE_BUSY -> stringResource(R.string.call_state_remote_busy)
          CallEndOrFailReason.REMOTE_NOT_ANSWERED ->
            stringResource(R.string.call_state_remote_not_answered)
          CallEndOrFailReason.REMOTE_NOT_REACHABLE ->
            stringResource(R.string.call_state_remote_not_reachable)
          CallEndOrFailReason.REMOTE_DECLINED -> stringResource(R.string.call_state_remote_declined)
          CallEndOrFailReason.SYNC_DEVICE_HAS_ACTIVE_CALL ->
            stringResource(R.string.call_state_sync_device_has_active_call)
          CallEndOrFailReason.ENCRYPTION_ERROR ->
            stringResource(R.string.call_state_encryption_error)
          CallEndOrFailReason.REMOTE_FAILURE -> stringResource(R.string.call_state_remote_failure)
          CallEndOrFailReason.LOCAL_FAILURE -> stringResource(R.string.call_state_local_failure)
          CallEndOrFailReason.DECLINED -> stringResource(R.string.call_state_declined)
          CallEndOrFailReason.BUSY -> stringResource(R.string.call_state_busy)
          CallEndOrFailReason.NO_ANSWER -> stringResource(R.string.call_state_no_answer)
          CallEndOrFailReason.CANCELLED -> stringResource(R.string.call_state_cancelled)
          CallEndOrFailReason.CONNECTION_TIMEOUT ->
            stringResource(R.string.call_state_connection_timeout)
          CallEndOrFailReason.ROOM_CLOSED_OR_DELETED ->
            stringResource(R.string.call_state_room_closed_or_deleted)
          CallEndOrFailReason.EXPIRED -> stringResource(R.string.call_state_expired)
          CallEndOrFailReason.UNKNOWN -> stringResource(R.string.call_state_unknown)
        }
      }
    }

    // The status line uses a light weight at 16 sp in compact mode, otherwise 18 sp, with no
    // scaling or line limit.
    Text(
      text = stateText,
      color = Color.LightGray,
      fontSize = if (compact) 16.sp else 18.sp,
      fontWeight = FontWeight.Light,
      textAlign = TextAlign.Center,
    )
  }
}
