/*
 * Stores and resolves the chat background wallpaper, keeping one name for the dark theme and one
 * for the light theme in preferences. A lookup turns the stored name into a drawable by matching
 * it against the entry names of every drawable listed in three wallpaper resource arrays. It falls
 * back to the theme's default chat background when no name matches or anything throws.
 */
package org.velreno.securesms.util

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources

import org.msb.vatan.R

class BackgroundWallpaperManager(
    private val context: Context
) {
    /**
     * The name is saved under whichever theme is active now, and the other theme's choice is left
     * untouched.
     */
    fun setBackgroundWallpaper(imageName: String) {
        if (isAppDarkTheme()) {
            TextSecurePreferences.setConversationDarkBackgroundName(context, imageName)
        } else {
            TextSecurePreferences.setConversationLightBackgroundName(context, imageName)
        }
    }

    fun getBackgroundWallpaper(): Drawable? {
        return try {
            val wallpaperResourceMap = getWallpaperResourceMap()
            val backgroundWallpaperName = getBackgroundWallpaperName()
            // A stored name with no matching drawable entry resolves to the theme default; for
            // example, a wallpaper that is no longer listed in any of the arrays.
            val drawable: Int? =
                if (wallpaperResourceMap.containsKey(backgroundWallpaperName)) wallpaperResourceMap[backgroundWallpaperName] else getDefaultBackgroundWallpaper()
            if (drawable != null) {
                AppCompatResources.getDrawable(context, drawable)
            } else {
                AppCompatResources.getDrawable(context, getDefaultBackgroundWallpaper())
            }
        } catch (e: Throwable) {
            AppCompatResources.getDrawable(context, getDefaultBackgroundWallpaper())
        }
    }

    fun getBackgroundWallpaperName(): String {
        return if (isAppDarkTheme()) {
            TextSecurePreferences.getConversationDarkBackgroundName(context)
        } else {
            TextSecurePreferences.getConversationLightBackgroundName(context)
        }
    }

    fun getWallpaperResourceMap(): Map<String, Int> {
        val resources = context.resources
        // Keys are resource entry names, and if two arrays list the same drawable, associateBy
        // keeps the last one.
        return getAllWallpapers().associateBy { resources.getResourceEntryName(it) }
    }

    fun getAllWallpapers(): List<Int> {
        return listOf(
            R.array.light_backgrounds,
            R.array.dark_backgrounds,
            R.array.flavor_specific_backgrounds
        ).flatMap { getWallpapersWithArrayId(it) }
    }

    fun getWallpapersWithArrayId(id: Int): List<Int> {
        val wallpapers = mutableListOf<Int>()
        val typedArray = context.resources.obtainTypedArray(id)
        // Entries that are not resources give -1 and are skipped, and the typed array is recycled
        // after reading, as TypedArray requires.
        repeat(typedArray.length()) { index ->
            val drawableId = typedArray.getResourceId(index, -1)
            if (drawableId != -1) {
                wallpapers.add(drawableId)
            }
        }
        typedArray.recycle()
        return wallpapers
    }

    fun getDefaultBackgroundWallpaper(): Int {
        return ThemeUtil.getChatBackground(context, R.attr.chat_background)
    }

    fun isAppDarkTheme(): Boolean {
        return ThemeUtil.isDarkTheme(context)
    }

}
