/*
 * Provides a fixed composable that renders a horizontal progress row for a dialog: a spinner, a
 * gap, then the unregistering message.
 */
package org.velreno.securesms.preferences.presentation.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.msb.vatan.R

/** Progress row shown while unregistering the account. */
object AccountProcessingDialogContent {
    /**
     * It takes no parameters, so every use of unregisteringProgress shows identical content.
     */
    internal val unregisteringProgress: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier,
        ) {
            // The spinner is a fixed 32 dp square, vertically centered against the message.
            CircularProgressIndicator(modifier = Modifier.size(32.dp))
            // A fixed 16 dp gap separates the spinner from the text.
            Spacer(modifier = Modifier.width(16.dp))
            // The message comes from string resources at composition time, so it follows the
            // current locale.
            DialogMessage(
                stringResource(R.string.ApplicationPreferences_unregistering_from_signal_messages_and_calls),
            )
        }
    }
}
