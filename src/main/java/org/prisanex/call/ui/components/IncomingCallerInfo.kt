/*
 * Renders an incoming caller's details as a centered, top-aligned column of up to three white text
 * rows taken from one newline-separated string. Each row is drawn only when its slot is non-blank.
 * The name is bold with a 12sp cap, and the two later rows use a 10sp cap, their own spacer above
 * them and lower alpha.
 */
package org.prisanex.call.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun IncomingCallerInfo(fullName: String, modifier: Modifier = Modifier) {
    // fullName carries up to three newline-separated lines; blank lines are skipped
    val lines = fullName.split("\n")
    // Slots are positional: for "\n\nCall" the name and description are null and line3 is "Call".
    // Text after a third newline is dropped.
    val name        = lines.getOrNull(0)?.takeIf { it.isNotBlank() }
    val description = lines.getOrNull(1)?.takeIf { it.isNotBlank() }
    val line3       = lines.getOrNull(2)?.takeIf { it.isNotBlank() }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        if (name != null) {
            // The name is held to one line with an ellipsis and drawn fully opaque.
            ScalableText(
                text = name,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp),
                style = TextStyle(
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                ),
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                maxFontSize = 12.sp,
            )
        }

        if (description != null) {
            // This spacer is added whenever a description exists, even when no name was drawn
            // above it, so the gap can open the column.
            Spacer(modifier = Modifier.padding(top = 8.dp))
            // With no maxLines, the description can wrap. heightIn limits its box to 52dp instead
            // of a line count.
            ScalableText(
                text = description,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 52.dp)
                    .padding(horizontal = 5.dp),
                style = TextStyle(
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                ),
                color = Color.White.copy(alpha = 0.85f),
                overflow = TextOverflow.Ellipsis,
                maxFontSize = 10.sp,
            )
        }

        if (line3 != null) {
            Spacer(modifier = Modifier.padding(top = 4.dp))
            // The third row mirrors the description but has a 4dp gap, a 46dp height cap and 0.65
            // alpha, so it is the faintest row.
            ScalableText(
                text = line3,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 46.dp)
                    .padding(horizontal = 5.dp),
                style = TextStyle(
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                ),
                color = Color.White.copy(alpha = 0.65f),
                overflow = TextOverflow.Ellipsis,
                maxFontSize = 10.sp,
            )
        }
    }
}
