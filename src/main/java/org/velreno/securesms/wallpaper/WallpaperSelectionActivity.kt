/*
 * The wallpaper screens' host, opened from the appearance settings: its container starts with the
 * current wallpaper, and the category, detail and preview fragments replace one another in it.
 */
package org.velreno.securesms.wallpaper

import android.os.Bundle
import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity

class WallpaperSelectionActivity : PassphraseRequiredActivity() {

  override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
    super.onCreate(savedInstanceState, ready)
    setContentView(R.layout.activity_wallpaper_selection)
    setTitle(R.string.wallpaper_selection_activity__title)

    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction()
        .replace(R.id.fragment_content_wallpaper, WallpaperShowFragment())
        .commit()
    }
  }
}
