/*
 * Shrinks text until it fits its bounds, then draws it. Each layout that overflows width or height
 * lowers the font size by one step, which triggers a new layout, and drawing stays hidden until
 * the text fits or the minimum is reached.
 */
package org.prisanex.call.ui.components

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun ScalableText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    minFontSize: TextUnit = 12.sp,
    maxFontSize: TextUnit = 100.sp,
    stepSize: TextUnit = 1.sp
) {
    // Keyed on text, so new text restarts the search from maxFontSize with drawing hidden again.
    var fontSize by remember(text) { mutableStateOf(maxFontSize) }
    // Stays false while sizes are being tried, so the intermediate oversized layouts are never
    // drawn.
    var readyToDraw by remember(text) { mutableStateOf(false) }

    val textStyle = style.copy(fontSize = fontSize)

    Text(
        text = text,
        modifier = modifier.drawWithContent {
            // Layout still happens while this is false; only the drawing is skipped.
            if (readyToDraw) {
                drawContent()
            }
        },
        color = color,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        onTextLayout = { textLayoutResult ->
            if (textLayoutResult.didOverflowWidth || textLayoutResult.didOverflowHeight) {
                // With maxFontSize 100, stepSize 5 and minFontSize 12, overflowing layouts try
                // 100, 95 and so on down to 15; from 15 the next size would be 10, which is below
                // 12.
                val newSize = (fontSize.value - stepSize.value).sp
                if (newSize >= minFontSize) {
                    // Changing this state causes a new layout, which calls this callback again
                    // with the smaller size.
                    fontSize = newSize
                } else {
                    // Reached the minimum size; draw anyway and let the overflow setting apply.
                    readyToDraw = true
                }
            } else {
                // The current size fits, so it is kept and the text is shown.
                readyToDraw = true
            }
        },
        style = textStyle
    )
}
