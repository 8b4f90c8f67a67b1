/*
 * The card the advanced screen shows while the server's version is being fetched: a spinner on the
 * dialog surface.
 */
package org.velreno.securesms.preferences.presentation.advanced

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
internal fun AppLoadingCard() {
  Surface(
    modifier = Modifier.testTag("advanced_version_loading"),
    shape = RoundedCornerShape(16.dp),
    color = MaterialTheme.colorScheme.surface
  ) {
    Box(modifier = Modifier.padding(24.dp)) {
      CircularProgressIndicator(modifier = Modifier.size(40.dp))
    }
  }
}
