package org.velreno.securesms.wallpaper.show

import org.velreno.securesms.wallpaper.Wallpaper

/** The current wallpaper view: the selected wallpaper, plus whether the app is in a dark theme. */
data class WallpaperShowUiState(
  val selected: Wallpaper,
  val isDarkTheme: Boolean,
)
