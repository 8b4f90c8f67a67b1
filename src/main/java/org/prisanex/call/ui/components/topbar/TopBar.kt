/*
 * Lays out the call screen's top bar as one full-width row: a round back button on the left, the
 * contact details in the middle and a round add-contact button on the right. Both taps go straight
 * to the caller's lambdas, and the screen state is only read here and passed on to ContactInfo
 * with its video flag.
 */
package org.prisanex.call.ui.components.topbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.prisanex.call.CallScreenState
import org.prisanex.call.R

@Composable
fun TopBar(
    onBackPressed: (() -> Unit),
    onAddContact: (() -> Unit),
    callScreenState: CallScreenState
) {
    // Children align to the top, so a taller middle section leaves both buttons at its upper edge
    // rather than centred.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {

        // The translucent dark grey circle fills the whole 40dp button behind a 20dp white icon;
        // the add-contact button repeats this styling.
        IconButton(
            modifier = Modifier
                .size(40.dp)
                .background(
                    Color.DarkGray.copy(alpha = 0.55f),
                    CircleShape
                ),
            onClick = onBackPressed
        ) {
            Icon(
                modifier = Modifier.size(20.dp),
                painter = painterResource(R.drawable.ic_arrow_back),
                contentDescription = "Go back",
                tint = Color.White
            )
        }

        // Weight 1 gives the contact details all width left after the two fixed 40dp buttons,
        // which pins the buttons to the row's ends.
        ContactInfo(
            callScreenState,
            callScreenState.isVideoEnabled,
            modifier = Modifier.weight(1f)
        )

        IconButton(
            modifier = Modifier
                .size(40.dp)
                .background(
                    Color.DarkGray.copy(alpha = 0.55f),
                    CircleShape
                ),
            onClick = onAddContact
        ) {
            Icon(
                modifier = Modifier.size(20.dp),
                painter = painterResource(R.drawable.ic_person_add_alt),
                contentDescription = "Add Contact",
                tint = Color.White
            )
        }
    }
}
