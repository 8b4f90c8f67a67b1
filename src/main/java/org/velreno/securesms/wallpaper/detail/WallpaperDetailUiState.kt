/*
 * Immutable snapshot pairing a wallpaper category with the currently selected name.
 */
package org.velreno.securesms.wallpaper.detail

import org.velreno.securesms.wallpaper.WallpaperCategory

data class WallpaperDetailUiState(
  val category: WallpaperCategory,
  val selectedName: String
)
