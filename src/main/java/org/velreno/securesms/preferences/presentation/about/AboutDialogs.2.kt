package org.velreno.securesms.preferences.presentation.about

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.msb.vatan.R

/** Cancel icon (x glyph, onSurface tint) for dialog titles. */
val aboutDialogCancelIcon: @Composable () -> Unit = {
  Icon(
    painter = painterResource(R.drawable.ic_x_20),
    contentDescription = stringResource(R.string.cancel),
    tint = MaterialTheme.colorScheme.onSurface
  )
}
