/*
 * Holds two fixed composable content blocks for the debug log screen, one for loading and one for
 * when the log is ready. Each block calls LottieAnimation with a raw resource and a flag, then
 * shows centered text from string resources. Test tags let UI tests find each text. Because both
 * are vals in an object, every access returns the same lambda instance rather than building a new
 * one.
 */
package org.velreno.securesms.logsubmit

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.msb.vatan.R

object SubmitDebugLogScreenContent {
  /**
   * Loading content passes true to LottieAnimation, and a single full-width 16sp label keeps
   * TextAlign.Center centered.
   */
  internal val loadingContent: @Composable () -> Unit = {
    LottieAnimation(R.raw.lottie_log_loading, true)

    Text(
      text = stringResource(R.string.log_submit_activity__loading_logs),
      modifier = Modifier.fillMaxWidth().testTag("debug_log_loading"),
      color = MaterialTheme.colorScheme.onSurface,
      fontSize = 16.sp,
      textAlign = TextAlign.Center,
    )
  }

  /**
   * Ready content passes false, then shows a bold 18sp title over a 16sp description in
   * onSurfaceVariant, spaced by 16dp and 4dp top padding.
   */
  internal val readyContent: @Composable () -> Unit = {
    LottieAnimation(R.raw.lottie_log_file, false)

    Text(
      text = stringResource(R.string.log_submit_activity__this_log_will_be_posted_title),
      modifier = Modifier
        .fillMaxWidth()
        .padding(top = 16.dp)
        .testTag("debug_log_ready_title"),
      color = MaterialTheme.colorScheme.onSurface,
      fontSize = 18.sp,
      fontWeight = FontWeight.Bold,
      textAlign = TextAlign.Center,
    )

    Text(
      text = stringResource(R.string.log_submit_activity__this_log_will_be_posted_online),
      modifier = Modifier
        .fillMaxWidth()
        .padding(top = 4.dp)
        .testTag("debug_log_ready_description"),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontSize = 16.sp,
      textAlign = TextAlign.Center,
    )
  }
}
