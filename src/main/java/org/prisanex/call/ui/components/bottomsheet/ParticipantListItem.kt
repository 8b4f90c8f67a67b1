/*
 * Draws one row of a call's participant list in Compose: an avatar with a device badge, the name,
 * a status label and, for some finished states, a ring-again button. ParticipantListItem reads
 * everything from a ParticipantListModel and calls getParticipantStateName to turn its
 * ParticipantState into a localized label. A row whose name equals the participant_add string is
 * handled as the add-participant entry: it gets a smaller avatar image, no device badge and larger
 * name text. Tapping ring-again hands onClick a one-element list holding the part of participantId
 * before its first dot.
 */
package org.prisanex.call.ui.components.bottomsheet

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.livekit.android.room.participant.ParticipantState
import org.prisanex.call.R

/**
 * Lays out avatar, name, status and optional button left to right. onClick defaults to a no-op, so
 * a ring-again tap does nothing unless a caller supplies a handler.
 */
@Composable
fun ParticipantListItem(
    modifier: Modifier = Modifier,
    participant: ParticipantListModel,
    onClick: (ArrayList<String>) -> Unit = {},
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 55dp box centers a 50dp avatar circle, which leaves a small margin where the
        // BottomEnd device badge overlaps the avatar's edge. The badge is drawn only for rows that
        // are not the add entry and whose state is ACTIVE or RINGING.
        Box(
            modifier = Modifier.size(55.dp),
            contentAlignment = Alignment.TopStart
        ) {
            //Profile Avatar Icon
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .clip(CircleShape)
                    .background(Color.DarkGray.copy(alpha = 0.55f))
                    .align(Alignment.Center),
                contentAlignment = Alignment.Center
            ) {
                // With no avatar bitmap, a white 42dp generic profile icon fills the dark circle.
                if (participant.avatar == null) {
                    Icon(
                        painter = painterResource(R.drawable.ic_profile_call),
                        contentDescription = "Profile Picture",
                        modifier = Modifier.size(42.dp),
                        tint = Color.White
                    )
                } else {
                    // The add entry is detected by comparing the name with the localized
                    // participant_add string, so the match follows the current locale. Its bitmap
                    // is drawn at 25dp, centered inside the 50dp circle, while real avatars fill
                    // the full 50dp.
                    if (participant.name == stringResource(id = R.string.participant_add)) {
                        Image(
                            bitmap = participant.avatar.asImageBitmap(),
                            contentDescription = stringResource(R.string.participant_add),
                            modifier = Modifier.size(25.dp)
                        )
                    } else {
                        Image(
                            bitmap = participant.avatar.asImageBitmap(),
                            contentDescription = "Profile Picture",
                            modifier = Modifier.size(50.dp)
                        )
                    }
                }
            }

            //Device icon
            if (participant.name != stringResource(id = R.string.participant_add) && (participant.state == ParticipantState.ACTIVE || participant.state == ParticipantState.RINGING)) {
                // When the model reports both devices, the mobile and desktop icons sit side by
                // side in one dark, circle-clipped row.
                if (participant.hasBothDevices()) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .clip(CircleShape)
                            .background(Color.DarkGray.copy(alpha = 1F)),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Image(
                            painter = painterResource(participant.mobileIcon),
                            contentDescription = "Mobile Icon",
                            modifier = Modifier
                                .padding(2.dp)
                                .size(10.dp)
                        )

                        Image(
                            painter = painterResource(participant.desktopIcon),
                            contentDescription = "Desktop Icon",
                            modifier = Modifier
                                .padding(2.dp)
                                .size(10.dp)
                        )

                    }
                } else {
                    // With a single device, the desktop icon is used if hasDesktop is true and the
                    // mobile icon otherwise.
                    Image(
                        painter = painterResource(if (participant.hasDesktop) participant.desktopIcon else participant.mobileIcon),
                        contentDescription = "Device Icon",
                        modifier = Modifier
                            .clip(CircleShape)
                            .align(Alignment.BottomEnd)
                            .background(Color.DarkGray.copy(alpha = 1F))
                            .padding(2.dp)
                            .size(10.dp)
                    )
                }
            }
        }
        // The name Text after this spacer has weight 1f, so it takes all leftover width and pushes
        // the status label and button to the row's end. The add entry's name uses bodyLarge, other
        // names bodySmall.
        Spacer(modifier = Modifier.width(12.dp))

        //Name
        Text(
            text = participant.name,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontWeight = FontWeight.Medium,
            style = if (participant.name == stringResource(id = R.string.participant_add)) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.bodySmall
        )
        Spacer(modifier = Modifier.width(12.dp))

        //Status text
        val participantStateName = getParticipantStateName(participant.state)
        // For ACTIVE, null or unlisted states the label is an empty string, but the Text is still
        // placed.
        Text(
            text = participantStateName,
            color = Color.White,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodySmall

        )
        // Ring-again appears only for a non-null state other than ACTIVE, RINGING and INVITED, for
        // example BUSY, DENIED, LEFT, NO_ANSWER or NOT_REACHABLE.
        if (participant.state != ParticipantState.ACTIVE &&
            participant.state != ParticipantState.RINGING &&
            participant.state != ParticipantState.INVITED &&
            participant.state != null
        ) {
            Spacer(modifier = Modifier.width(12.dp))
            val text = stringResource(R.string.participant_ring_again)
            Text(
                text = text,
                modifier = Modifier
                    .clickable {
                        // split(".")[0] keeps the text before the first dot: "abc.123" gives
                        // "abc", and an id without a dot is passed whole.
                        onClick(arrayListOf(participant.participantId.split(".")[0]))
                    }
                    .background(Color.DarkGray, RoundedCornerShape(5.dp))
                    .padding(4.dp),
                color = Color.LightGray,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall
            )
        }

    }
}

@Composable
fun getParticipantStateName(state: ParticipantState?): String {
    // Starting empty means ACTIVE, null and any state without a branch all return "".
    var participantStateName = ""
    when (state) {
        ParticipantState.INVITED -> participantStateName = stringResource(R.string.participant_invited)
        ParticipantState.ACTIVE ->  participantStateName = ""
        ParticipantState.BUSY -> participantStateName = stringResource(R.string.participant_busy)
        ParticipantState.DENIED -> participantStateName = stringResource(R.string.participant_denied)
        ParticipantState.LEFT -> participantStateName = stringResource(R.string.participant_left)
        ParticipantState.NO_ANSWER -> participantStateName = stringResource(R.string.participant_no_answer)
        ParticipantState.NOT_REACHABLE -> participantStateName = stringResource(R.string.participant_not_reachable)
        ParticipantState.RINGING -> participantStateName = stringResource(R.string.participant_ringing)
        else -> {}
    }
    return participantStateName
}
