/*
 * Builds test tags by prefixing a category's lowercased enum name or a wallpaper name, so screens
 * and tests derive identical strings.
 */
package org.velreno.securesms.wallpaper

/**
 * Stable `testTag` identifiers for the wallpaper screens.
 *
 * A wallpaper is addressed by its [Wallpaper.name].
 */
object WallpaperTestTags {
  fun category(id: WallpaperCategoryId): String = "wallpaper_category_${id.name.lowercase()}"

  fun item(name: String): String = "wallpaper_item_$name"

  fun page(name: String): String = "wallpaper_page_$name"

  fun image(name: String): String = "wallpaper_image_$name"
}
