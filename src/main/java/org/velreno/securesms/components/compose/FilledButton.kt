/*
 * Draws a pill-shaped Material 3 button with a white label, an optional icon, or a spinner while
 * loading. One remembered interaction source is passed to the Button and is also read to swap in a
 * pressed container color. The ripple can be switched off for the button's content by providing a
 * null ripple configuration around it. The content is picked in priority order: spinner, then
 * start-pinned icon with centred text, then inline icon, then plain text.
 */
package org.velreno.securesms.components.compose

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.msb.vatan.R

/**
 * Used both for the icon's size and, with IconGap, as the label's start padding in the
 * start-pinned layout, so changing either shifts that layout.
 */
val IconSize = 18.dp
val IconGap = 8.dp

// LocalRippleConfiguration is still experimental in the Material 3 version the build uses.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FilledButton(
  text: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  icon: Int? = null,
  containerColor: Color = MaterialTheme.colorScheme.primary.copy(0.8f),
  loading: Boolean = false,
  pressedColor: Color? = null,
  disabledContainerColor: Color = colorResource(R.color.filled_button_disabled_bg),
  uppercase: Boolean = true,
  iconAtStart: Boolean = false,
  textStyle: TextStyle? = null,
  contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp, vertical = 14.dp),
  elevation: ButtonElevation? = ButtonDefaults.buttonElevation(),
  rippleEnabled: Boolean = true
) {
  // Also used as the disabled content color, so the label and spinner stay white when the button
  // is disabled.
  val contentColor = colorResource(R.color.white)

  // Remembered so the same source survives recomposition; the Button reports touches into it,
  // which drives the pressed color below.
  val interactionSource = remember { MutableInteractionSource() }

  // Reading the pressed state recomposes on each press and release; with pressedColor null,
  // containerColor is used even while pressed.
  val buttonColor =
    if (interactionSource.collectIsPressedAsState().value && pressedColor != null) {
      pressedColor
    } else {
      containerColor
    }

  // Providing null removes the ripple; otherwise the current configuration is passed through
  // unchanged.
  CompositionLocalProvider(
    LocalRippleConfiguration provides if (rippleEnabled) LocalRippleConfiguration.current else null
  ) {
    // Loading does not disable the button, so it keeps its enabled colors while the spinner shows.
    Button(
      onClick = {
        // Clicks are ignored while loading
        if (!loading) onClick()
      },
      modifier = modifier,
      enabled = enabled,
      shape = RoundedCornerShape(28.dp),
      colors =
        ButtonDefaults.buttonColors(
          containerColor = buttonColor,
          contentColor = contentColor,
          disabledContainerColor = disabledContainerColor,
          disabledContentColor = contentColor
        ),
      elevation = elevation,
      border = null,
      contentPadding = contentPadding,
      interactionSource = interactionSource
    ) {
      // Kotlin's uppercase() does not depend on the device locale.
      val label = if (uppercase) text.uppercase() else text
      // The explicit fontSize and fontWeight given to each Text below take precedence over the
      // same values in this style.
      val style = textStyle ?: LocalTextStyle.current

      when {
        // Loading wins over every other case, so neither the label nor the icon is drawn.
        loading -> {
          CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = contentColor,
            strokeWidth = 2.dp
          )
        }

        icon != null && iconAtStart -> {
          // weight(1f) makes the box span the button's row, so the icon sits at the far start
          // edge.
          Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterStart
          ) {
            Icon(
              painter = painterResource(icon),
              contentDescription = null,
              modifier = Modifier.size(IconSize)
            )

            // The 26dp start padding (18 + 8) keeps the text clear of the icon; it is centred in
            // the remaining width, not the whole button.
            Text(
              text = label,
              modifier = Modifier
                .fillMaxWidth()
                .padding(start = IconSize + IconGap),
              fontSize = 14.sp,
              fontWeight = FontWeight.Medium,
              textAlign = TextAlign.Center,
              style = style
            )
          }
        }

        // Icon and text form one group that the Button's row centres together.
        icon != null -> {
          Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(IconSize)
          )

          Spacer(Modifier.width(IconGap))

          Text(
            text = label,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            style = style
          )
        }

        else -> {
          Text(
            text = label,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            style = style
          )
        }
      }
    }
  }
}
