/*
 * The wallpaper categories: the current theme's default, the light and dark sets and the
 * app's own (flavor) set, each with the wallpapers it holds.
 */
package org.velreno.securesms.wallpaper

enum class WallpaperCategoryId {
  DEFAULT,
  LIGHT,
  DARK,
  FLAVOR
}

data class WallpaperCategory(val id: WallpaperCategoryId, val wallpapers: List<Wallpaper>)
