/*
 * One chat wallpaper: its drawable's resource entry name (what the settings store) and the
 * drawable itself.
 */
package org.velreno.securesms.wallpaper

import androidx.annotation.DrawableRes

data class Wallpaper(val name: String, @DrawableRes val resId: Int)
