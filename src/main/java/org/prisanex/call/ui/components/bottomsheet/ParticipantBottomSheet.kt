package org.prisanex.call.ui.components.bottomsheet

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.prisanex.call.R

/**
 * The participant sheet of the call screen: everyone invited, with their state; in a group's
 * call with conferences allowed, a first row to add someone.
 */
@Composable
fun ParticipantBottomSheet(
    conferenceId: Boolean,
    participants: List<ParticipantListModel>,
    isConferenceCallConfigEnabled: Boolean,
    onCallClick: (ArrayList<String>) -> Unit
) {
    val addRow = ParticipantListModel(stringResource(R.string.participant_add), null, null, "", hasMobile = false, hasDesktop = false)
    val rows = if (conferenceId && isConferenceCallConfigEnabled) listOf(addRow) + participants else participants
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        items(rows) { participant ->
            ParticipantListItem(participant = participant, onClick = onCallClick)
        }
    }
}
