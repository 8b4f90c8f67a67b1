/*
 * The building blocks of the Compose settings screens: a rounded card surface, a card with an icon
 * and title above its rows, a trailing switch and chevron for rows, and the shared row metrics and
 * text styles.
 */
package org.velreno.securesms.components.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object SettingsCardDefaults {
  val rowVerticalPadding = 14.dp
  val rowTitleDescriptionGap = 2.dp
  val rowTitleStyle = TextStyle(fontSize = 16.sp, lineHeight = 22.sp)
  val rowDescriptionStyle = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
}

/**
 * A full-width rounded card in the surface colour; the content is laid out in a column.
 */
@Composable
fun SettingsCardSurface(
  modifier: Modifier = Modifier,
  content: @Composable ColumnScope.() -> Unit
) {
  Surface(
    modifier = modifier
      .fillMaxWidth()
      .padding(horizontal = 16.dp),
    shape = RoundedCornerShape(16.dp),
    color = MaterialTheme.colorScheme.surface,
    tonalElevation = 1.dp
  ) {
    Column(content = content)
  }
}

/**
 * A card headed by an icon and a title, with the rows below.
 */
@Composable
fun SettingsCard(
  title: String,
  @DrawableRes iconRes: Int,
  modifier: Modifier = Modifier,
  content: @Composable ColumnScope.() -> Unit
) {
  SettingsCardSurface(modifier = modifier) {
    Row(
      modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Icon(
        painter = painterResource(iconRes),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.primary
      )
      Spacer(Modifier.width(16.dp))
      Text(
        text = title,
        color = MaterialTheme.colorScheme.primary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
      )
    }
    content()
  }
}

/**
 * The switch at the end of a toggle row. It takes no taps itself: the row does.
 */
@Composable
fun SettingsCardToggle(checked: Boolean, modifier: Modifier = Modifier) {
  Switch(checked = checked, onCheckedChange = null, modifier = modifier)
}

/**
 * The chevron at the end of a row that opens something.
 */
@Composable
fun SettingsCardTrailingChevron(modifier: Modifier = Modifier) {
  Icon(
    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
    contentDescription = null,
    modifier = modifier,
    tint = MaterialTheme.colorScheme.onSurfaceVariant
  )
}
