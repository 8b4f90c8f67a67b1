/*
 * Two text composables for settings rows, both wrapping Material 3 Text. Each merges a style from
 * SettingsCardDefaults over the ambient LocalTextStyle. Only the title lets callers pick color,
 * line limit and overflow, while the description is always tinted onSurfaceVariant.
 */
package org.velreno.securesms.components.compose

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun SettingsRowTitle(
  text: String,
  modifier: Modifier = Modifier,
  color: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.onSurface,
  maxLines: Int = Int.MAX_VALUE,
  overflow: TextOverflow = TextOverflow.Clip
) {
  // TextStyle.merge lets non-default fields of rowTitleStyle override the ambient style, and
  // fields it leaves unset are inherited. With the default maxLines of Int.MAX_VALUE the title
  // wraps freely, and Clip only matters once a caller lowers maxLines.
  Text(
    text = text,
    modifier = modifier,
    color = color,
    maxLines = maxLines,
    overflow = overflow,
    style = LocalTextStyle.current.merge(SettingsCardDefaults.rowTitleStyle)
  )
}

@Composable
fun SettingsRowDescription(
  text: String,
  modifier: Modifier = Modifier,
  textAlign: TextAlign? = null
) {
  // Leaving textAlign null passes no alignment to Text, so the merged style decides it.
  Text(
    text = text,
    modifier = modifier,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    textAlign = textAlign,
    style = LocalTextStyle.current.merge(SettingsCardDefaults.rowDescriptionStyle)
  )
}
