/*
 * A plain Material 3 text button in the app's style: medium-weight label, upper case unless asked
 * otherwise.
 */
package org.velreno.securesms.components.compose

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun AppTextButton(
  text: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  uppercase: Boolean = true
) {
  TextButton(onClick = onClick, modifier = modifier, enabled = enabled) {
    Text(
      text = if (uppercase) text.uppercase() else text,
      fontSize = 14.sp,
      fontWeight = FontWeight.Medium
    )
  }
}
