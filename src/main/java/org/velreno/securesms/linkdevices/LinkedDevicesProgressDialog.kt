/*
 * A dialog that can't be dismissed, with a spinner, an optional title and a message, shown while a
 * device is linked or unlinked. The accessibility label, when given, is what a screen reader says
 * for it instead of the message.
 */
package org.velreno.securesms.linkdevices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun LinkedDevicesProgressDialog(
  message: String,
  testTag: String,
  title: String? = null,
  accessibilityLabel: String? = null
) {
  Dialog(
    onDismissRequest = {},
    properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
  ) {
    Surface(
      modifier = Modifier
        .testTag(testTag)
        .semantics(mergeDescendants = accessibilityLabel != null) {
          if (accessibilityLabel != null) contentDescription = accessibilityLabel
        },
      shape = MaterialTheme.shapes.large,
      color = MaterialTheme.colorScheme.surface
    ) {
      Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        title?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
          CircularProgressIndicator()
          Text(message, style = MaterialTheme.typography.bodyMedium)
        }
      }
    }
  }
}
