/*
 * Builds route strings from the category's enum constant name, with the index inserted unchecked
 * against the category's list.
 */
package org.velreno.securesms.wallpaper

/**
 * Navigation route strings for the wallpaper screens: "detail/<category>" and
 * "preview/<category>/<index>".
 */
object WallpaperRoutes {
  fun detail(categoryId: WallpaperCategoryId): String = "detail/${categoryId.name}"

  fun preview(categoryId: WallpaperCategoryId, index: Int): String = "preview/${categoryId.name}/$index"
}
