package org.velreno.securesms.wallpaper.preview

import org.velreno.securesms.wallpaper.Wallpaper

/** UI state for the preview pager: the full category list plus the current saving flag. */
data class WallpaperPreviewUiState(
  val wallpapers: List<Wallpaper>,
  val initialPage: Int,
  val saving: Boolean = false
)
