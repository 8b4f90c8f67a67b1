/*
 * Draws a circular caller avatar: the given bitmap clipped to a gray circle or, when no bitmap is
 * passed, a gray circle with a white profile icon centred in it. The size follows the small flag
 * and the screen orientation. A dark gray muted-microphone badge sits at the bottom-end corner
 * when muted is set.
 */
package org.prisanex.call.ui.components

import android.content.res.Configuration
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.prisanex.call.R

@Composable
fun ProfileImage(
    isHidden: Boolean = false,
    bitmap: Bitmap? = null,
    isMuted: Boolean = false,
    isSmall: Boolean = false
) {
    // Returning early emits no layout at all, so a hidden avatar takes up no space.
    if (isHidden) return

    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT

    // The small flag takes priority over orientation. For example, with 300dp of width in portrait
    // the avatar is 180dp wide, and aspectRatio(1f) below makes it 180dp tall too.
    val sizeModifier = when {
        isSmall -> Modifier.size(48.dp)
        isPortrait -> Modifier.fillMaxWidth(0.6f)
        else -> Modifier.fillMaxHeight(0.5f)
    }

    val badgeSize = if (isSmall) 20.dp else 64.dp
    // Only the placeholder icon uses this size: 24dp inside a 48dp circle, or 80dp for the large
    // layout.
    val iconSize = if (isSmall) 24.dp else 80.dp

    // The elvis branch runs only when bitmap is null, because Box returns Unit, so let yields a
    // non-null result otherwise.
    bitmap?.let { image ->
        Box(contentAlignment = Alignment.Center) {
            Image(
                bitmap = image.asImageBitmap(),
                contentDescription = "Profile Picture",
                modifier = sizeModifier
                    .clip(CircleShape)
                    .background(Color.Gray)
                    .aspectRatio(1f)
            )
            // The badge is declared after the image so it draws on top, and it aligns to the
            // unclipped outer Box.
            if (isMuted) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(badgeSize)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.outline_mic_off_24),
                        contentDescription = "Microphone Off",
                        modifier = Modifier.size(badgeSize),
                        tint = Color.DarkGray
                    )
                }
            }
        }
    } ?: Box(
        modifier = sizeModifier
            .clip(CircleShape)
            .background(Color.Gray)
            .aspectRatio(1f),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_profile_call),
            contentDescription = "Profile Picture",
            modifier = Modifier.size(iconSize),
            tint = Color.White
        )
        // Here the badge is a child of the clipped circle Box, so any part of it outside the
        // circle is cut off.
        if (isMuted) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(badgeSize)
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.outline_mic_off_24),
                    contentDescription = "Microphone Off",
                    modifier = Modifier.size(badgeSize),
                    tint = Color.DarkGray
                )
            }
        }
    }
}
