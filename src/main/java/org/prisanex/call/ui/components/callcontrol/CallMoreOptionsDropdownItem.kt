/*
 * Draws one row of the call's extra-options menu. The row shows the given text with a leading
 * drawable icon, both in white, and calls onClick when tapped.
 */
package org.prisanex.call.ui.components.callcontrol

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun CallDropdownItem(text: String, @DrawableRes icon: Int, onClick: () -> Unit) {
    // This matches the audio device row's rounded clip and 30dp icon, but uses the menu item's own
    // leadingIcon slot and a wider 20dp end inset instead of 10dp.
    DropdownMenuItem(
        text = { Text(text, color = Color.White) },
        onClick = { onClick() },
        modifier = Modifier
            .padding(start = 5.dp, end = 20.dp)
            .clip(RoundedCornerShape(8.dp)),
        leadingIcon = {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = Color.White
            )
        }
    )
}
