/*
 * Builds the app-wide Material 3 theme from the current View-based Android theme, so Compose
 * screens match XML screens. Night mode is read from the configuration, and a color scheme is
 * resolved once per light or dark state. Each role is looked up as a theme attribute with a
 * computed fallback. The scheme and the fixed shape set are then handed to MaterialTheme around
 * the caller's content.
 */
package org.velreno.securesms.components.compose.theme

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.android.material.color.MaterialColors
import org.msb.vatan.R

/**
 * Only extraLarge is overridden, and the other shape sizes keep the Material 3 defaults.
 */
val AppShapes =
  Shapes(
    extraLarge = RoundedCornerShape(16.dp)
  )

@Composable
fun AppComposeTheme(content: @Composable () -> Unit) {
  val context = LocalContext.current
  // Masking uiMode isolates the night bits, so only an explicit night-yes setting counts as dark
  // and an undefined mode reads as light.
  val isDark =
    (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
      Configuration.UI_MODE_NIGHT_YES

  // Maps the View-based theme attributes onto a Material 3 color scheme, falling back to the stock scheme.
  val colorScheme =
    remember(isDark) {
      // MaterialColors.getColor resolves the attribute against the context's theme and returns
      // defaultColors when the theme does not define it.
      fun themeColor(
        context: Context,
        attr: Int,
        defaultColors: Int
      ): Color = Color(MaterialColors.getColor(context, attr, defaultColors))

      // The stock scheme supplies each fallback and every role the copy below leaves untouched.
      val base = if (isDark) darkColorScheme() else lightColorScheme()
      // Taken from a color resource rather than a theme attribute, so primary never follows an
      // overriding colorPrimary.
      val brandPrimary = Color(ContextCompat.getColor(context, R.color.textsecure_primary))

      val seedSurface = themeColor(context, R.attr.colorSurface, base.surface.toArgb())
      val seedOnSurface = themeColor(context, android.R.attr.textColorPrimary, base.onSurface.toArgb())
      val seedOnSurfaceVariant = themeColor(context, android.R.attr.textColorSecondary, base.onSurfaceVariant.toArgb())

      // This one color also fills surfaceContainerLow, High and Highest, so these tiers look the
      // same.
      val dialogContainer = themeColor(context, R.attr.dialog_background_color, base.surfaceContainerHigh.toArgb())

      // The fallback blends onSurface at 12% opacity over the dialog container, so each opaque
      // channel is 0.12 × onSurface + 0.88 × container.
      val seedSurfaceVariant = themeColor(
        context,
        R.attr.colorSurfaceVariant,
        seedOnSurface.copy(alpha = 0.12f).compositeOver(dialogContainer).toArgb()
      )

      // When the theme has no colorError, the app's red resource is used instead of Material's
      // stock error color.
      val redError = themeColor(context, android.R.attr.colorError, ContextCompat.getColor(context, R.color.red))

      base.copy(
        primary = brandPrimary,
        onPrimary = themeColor(context, R.attr.colorOnPrimary, Color.White.toArgb()),
        primaryContainer = themeColor(
          context,
          R.attr.colorPrimaryContainer,
          brandPrimary.copy(alpha = 0.16f).compositeOver(dialogContainer).toArgb()
        ),
        onPrimaryContainer = themeColor(context, R.attr.colorOnPrimaryContainer, seedOnSurface.toArgb()),
        inversePrimary = brandPrimary,
        secondary = themeColor(context, R.attr.colorSecondary, brandPrimary.toArgb()),
        secondaryContainer = seedSurfaceVariant,
        onSecondaryContainer = seedOnSurface,

        surface = seedSurface,
        onSurface = seedOnSurface,
        surfaceVariant = seedSurfaceVariant,
        onSurfaceVariant = seedOnSurfaceVariant,
        surfaceTint = seedSurface,

        background = themeColor(context, android.R.attr.colorBackground, base.background.toArgb()),
        onBackground = seedOnSurface,

        surfaceContainer = seedSurface,

        surfaceContainerLow = dialogContainer,

        surfaceContainerLowest = seedSurface,

        surfaceContainerHigh = dialogContainer,

        surfaceContainerHighest = dialogContainer,

        error = redError,
        outline = themeColor(context, android.R.attr.textColorTertiary, base.outline.toArgb()),
        outlineVariant = seedSurfaceVariant,
        inverseSurface = seedOnSurface,
        inverseOnSurface = seedSurface,
        surfaceBright = seedSurface,
        surfaceDim = seedSurface
      )
    }

  // Typography is not passed, so Material 3 defaults apply to text outside the merged settings
  // styles.
  MaterialTheme(
    colorScheme = colorScheme,
    shapes = AppShapes,
    content = content
  )
}
