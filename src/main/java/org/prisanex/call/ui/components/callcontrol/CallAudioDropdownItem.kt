/*
 * Draws one row of the audio-device picker menu: an icon and a label, both looked up from the
 * given AudioDevice by helper functions, and a check mark if this is the active device. Tapping
 * the row calls the caller's onClick, and the caller decides what selecting the device means.
 */
package org.prisanex.call.ui.components.callcontrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.twilio.audioswitch.AudioDevice
import org.prisanex.call.util.getDeviceIconForDropdownItem
import org.prisanex.call.util.getDeviceNameForDropdownItem

@Composable
fun CallAudioDropdownItem(device: AudioDevice, isSelected: Boolean, onClick: () -> Unit) {
    // The padding comes before the clip, so the 8dp rounded corners and the press highlight sit
    // inside a shape inset from the menu edges, not at its full width.
    DropdownMenuItem(
        text = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Size 30dp followed by padding end 10dp leaves about 20dp of width for the drawn
                // icon, with the rest as a gap before the text. Each child's own CenterVertically
                // alignment overrides the Row's Top alignment.
                Icon(
                    painter = painterResource(id = getDeviceIconForDropdownItem(device)),
                    contentDescription = null,
                    modifier = Modifier
                        .size(30.dp)
                        .padding(end = 10.dp)
                        .align(Alignment.CenterVertically),
                    tint = Color.White
                )
                // The 20dp end padding keeps the label apart from the check mark. Unselected rows
                // have no mark, so their trailing space is empty.
                Text(
                    modifier = Modifier
                        .padding(end = 20.dp)
                        .align(Alignment.CenterVertically),
                    text = getDeviceNameForDropdownItem(device),
                    color = Color.White
                )
                // Only the item whose isSelected flag is true gets the check, so the caller has to
                // pass true for one device at most.
                if (isSelected) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.CenterVertically),
                        tint = Color.White
                    )
                }
            }
        },
        onClick = { onClick() },
        modifier = Modifier
            .padding(start = 5.dp, end = 10.dp)
            .clip(RoundedCornerShape(8.dp))
    )
}
