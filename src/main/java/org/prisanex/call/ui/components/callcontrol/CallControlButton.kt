/*
 * Builds a round icon button whose size follows the current screen instead of a fixed dp value. In
 * portrait the button is 9% of the screen width; in landscape it is 6% of the screen height. The
 * icon is always 55% of the button. Because the size comes from LocalConfiguration, rotating the
 * screen recomputes it.
 */
package org.prisanex.call.ui.components.callcontrol

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

@Composable
fun CallControlButton(
    iconPainter: Painter,
    onClick: () -> Unit,
    backgroundColor: Color,
    iconTint: Color = Color.White
) {
    val configuration = LocalConfiguration.current
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    // Worked example: a 400dp-wide portrait screen gives 36dp, and a landscape screen 400dp tall
    // gives 24dp.
    val buttonSize = if (isPortrait) {
        (configuration.screenWidthDp.dp) * 0.09f // Portrait için ekran genişliğinin %9'u
    } else {
        (configuration.screenHeightDp.dp) * 0.06f // Landscape için ekran yüksekliğinin %6'sı
    }

    // For the 36dp portrait button, this gives an icon of about 19.8dp.
    val iconSize = buttonSize * 0.55f // Icon boyutunu butonun yüksekliğine göre ayarla

    // The background is drawn with CircleShape inside the computed size, so backgroundColor fills
    // a circle rather than a square.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(buttonSize)
            .background(
                backgroundColor,
                CircleShape
            ) // Butonun boyutunu ekran boyutuna göre ayarla
    ) {
        Icon(
            painter = iconPainter,
            contentDescription = null,
            modifier = Modifier.size(
                iconSize
            ), // Icon boyutunu butonun yüksekliğine göre ayarla
            tint = iconTint
        )
    }
}
