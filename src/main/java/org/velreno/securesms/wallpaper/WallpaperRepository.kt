/*
 * Derives wallpaper state from a process-wide Catalog, built once from drawable and array
 * resources, and from the wallpaper name stored separately for the light and dark themes.
 * Wallpapers are keyed by resource entry name. The catalog's name-to-id map checks selections and
 * turns stored names back into drawables. Every read checks the current theme.
 */
package org.velreno.securesms.wallpaper

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.DrawableRes
import org.msb.vatan.R
import org.velreno.securesms.util.ResUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.ThemeUtil

/**
 * Derives wallpaper state from the resource-backed [Catalog] and the shared preferences.
 */
class WallpaperRepository(private val context: Context) {
  /**
   * Every repository instance shares the one cached Catalog from the companion.
   */
  val catalog: Catalog get() = catalogOf(context)

  val isDarkTheme: Boolean get() = ThemeUtil.isDarkTheme(context)

  /** The light, dark and flavor categories that contain at least one wallpaper. */
  fun browsableCategories(): List<WallpaperCategory> {
    return listOf(
      WallpaperCategoryId.LIGHT,
      WallpaperCategoryId.DARK,
      WallpaperCategoryId.FLAVOR
    ).map { category(it) }.filter { it.wallpapers.isNotEmpty() }
  }

  /**
   * DEFAULT holds only the current theme's default, and the catalog lists never contain the
   * defaults, so each default appears in one category.
   */
  fun category(id: WallpaperCategoryId): WallpaperCategory {
    val wallpapers = when (id) {
      WallpaperCategoryId.DEFAULT -> listOf(defaultWallpaper(isDarkTheme))
      WallpaperCategoryId.LIGHT -> catalog.light
      WallpaperCategoryId.DARK -> catalog.dark
      WallpaperCategoryId.FLAVOR -> catalog.flavor
    }
    return WallpaperCategory(id, wallpapers)
  }

  /** The wallpaper currently applied for the active (light or dark) theme. */
  fun selected(): Wallpaper {
    val dark = isDarkTheme
    val stored = if (dark) TextSecurePreferences.getConversationDarkBackgroundName(context) else TextSecurePreferences.getConversationLightBackgroundName(context)
    // A stored name missing from the catalog falls back to the same theme's default, using the
    // single dark reading taken above.
    return stored?.let { name -> catalog.idsByName[name]?.let { Wallpaper(name, it) } } ?: defaultWallpaper(dark)
  }

  fun select(name: String) {
    // Throws IllegalArgumentException for names outside the catalog; the two defaults are
    // accepted.
    require(catalog.idsByName.containsKey(name)) { "Unknown wallpaper: $name" }
    if (isDarkTheme) TextSecurePreferences.setConversationDarkBackgroundName(context, name) else TextSecurePreferences.setConversationLightBackgroundName(context, name)
  }

  fun defaultWallpaper(dark: Boolean): Wallpaper {
    return if (dark) catalog.defaultDark else catalog.defaultLight
  }

  /**
   * The wallpapers of each category, resolved from the array resources. The default
   * wallpapers are left out of the category lists.
   */
  class Catalog(context: Context) {
    /**
     * The defaults must be declared before the lists, because wallpapersOf reads their resIds
     * while the lists initialize.
     */
    val defaultLight = wallpaperOf(context, R.drawable.background)
    val defaultDark = wallpaperOf(context, R.drawable.background_black)
    val light: List<Wallpaper> = wallpapersOf(context, R.array.light_backgrounds)
    val dark: List<Wallpaper> = wallpapersOf(context, R.array.dark_backgrounds)
    val flavor: List<Wallpaper> = wallpapersOf(context, R.array.flavor_specific_backgrounds)
    val idsByName: Map<String, Int> = (light + dark + flavor + defaultLight + defaultDark).associate { it.name to it.resId }

    fun wallpapersOf(context: Context, @ArrayRes arrayRes: Int): List<Wallpaper> {
      // Zero ids and the default drawables are dropped, so an array entry equal to a default never
      // shows in a list.
      return ResUtil.getResourceIds(context, arrayRes)
        .filter { it != 0 && it != defaultLight.resId && it != defaultDark.resId }
        .map { wallpaperOf(context, it) }
    }

    fun wallpaperOf(context: Context, @DrawableRes resId: Int): Wallpaper {
      return Wallpaper(context.resources.getResourceEntryName(resId), resId)
    }
  }

  companion object {
    @Volatile
    private var cachedCatalog: Catalog? = null

    /** The application's [Catalog], built on first use. */
    fun catalogOf(context: Context): Catalog {
      // Double-checked locking: the volatile field is read without the lock, then again inside it,
      // so only one Catalog is built, from the application context.
      return cachedCatalog ?: synchronized(this) {
        cachedCatalog ?: Catalog(context.applicationContext).also { cachedCatalog = it }
      }
    }
  }
}
