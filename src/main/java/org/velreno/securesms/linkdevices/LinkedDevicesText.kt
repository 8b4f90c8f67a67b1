/*
 * The two text styles of the linked-devices cards: a headline and its body text.
 */
package org.velreno.securesms.linkdevices

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun Headline1Text(text: String, modifier: Modifier = Modifier) {
  Text(text = text, modifier = modifier, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onSurface)
}

@Composable
fun Body1Text(text: String, modifier: Modifier = Modifier) {
  Text(text = text, modifier = modifier, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
