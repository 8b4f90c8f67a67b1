/*
 * One-shot outcomes of saving a wallpaper preview: success or failure.
 */
package org.velreno.securesms.wallpaper.preview

sealed interface WallpaperPreviewEffect {
  data object Saved : WallpaperPreviewEffect
  data object SaveFailed : WallpaperPreviewEffect
}
