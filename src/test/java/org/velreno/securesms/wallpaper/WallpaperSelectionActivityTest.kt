/*
 * Robolectric tests that drive the wallpaper screen by clicks. The change button opens the
 * category list, a category opens its detail list, an item opens the preview, and the set button
 * stores the choice in preferences and shows it. After each click the main looper is idled, so
 * fragment transactions and posted work finish before the next lookup. The wallpaper shown is read
 * back as the resource id that the preview ImageView's drawable was created from.
 */
package org.velreno.securesms.wallpaper

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class WallpaperSelectionActivityTest {

  private val context = RuntimeEnvironment.getApplication()

  private fun open() = Robolectric.buildActivity(WallpaperSelectionActivity::class.java).setup().get()

  /**
   * A RecyclerView creates no view holders until it is measured and laid out. Laying it out at
   * 1080 by 1920 makes the visible rows exist, so findViewHolderForAdapterPosition returns
   * non-null.
   */
  private fun WallpaperSelectionActivity.list(id: Int): RecyclerView =
    findViewById<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1080, 1920) }

  private fun WallpaperSelectionActivity.shownDrawable(): Int =
    shadowOf(findViewById<ImageView>(R.id.wallpaper_selection__preview_image).drawable).createdFromResId

  @Test
  fun pickingAWallpaperThroughCategoryDetailAndPreviewAppliesItAndShowsItOnReopening() {
    val activity = open()
    assertEquals(R.drawable.chat_background_default, activity.shownDrawable())
    assertEquals(
      context.getString(R.string.wallpaper_selection_activity__wallpaper_show_fragment_info_dark),
      activity.findViewById<TextView>(R.id.wallpaper_selection__change_info).text.toString()
    )

    activity.findViewById<android.view.View>(R.id.wallpaper_selection__change_button).performClick()
    ShadowLooper.idleMainLooper()
    val categories = activity.list(R.id.wallpaper_category_list)
    assertEquals(2, categories.adapter!!.itemCount)
    // Position 1 is the second of the two categories. The repository test lists them as LIGHT then
    // DARK, which matches the "Dark" label checked here.
    val dark = categories.findViewHolderForAdapterPosition(1)!!.itemView
    assertEquals("Dark", dark.findViewById<TextView>(R.id.wallpaper_category_description).text.toString())
    dark.performClick()
    ShadowLooper.idleMainLooper()

    val detail = activity.list(R.id.wallpaper_category_detail_list)
    assertEquals(4, detail.adapter!!.itemCount)
    // Position 2 of the dark detail list is its third wallpaper, background_3d, which is the name
    // the preference must hold afterwards.
    detail.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
    ShadowLooper.idleMainLooper()

    // The preview list is laid out only so that its pages exist before the set button is clicked.
    // Its return value is not used.
    activity.list(R.id.wallpaper_category_preview_list)
    activity.findViewById<android.view.View>(R.id.wallpaper_set_button).performClick()
    ShadowLooper.idleMainLooper()

    assertEquals("background_3d", TextSecurePreferences.getConversationLightBackgroundName(context))
    assertEquals(R.drawable.background_3d, activity.shownDrawable())
    // Setting leaves exactly one back-stack entry. The second open() then checks that the choice
    // carries over to a fresh activity.
    assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    assertEquals(R.drawable.background_3d, open().shownDrawable())
  }

  @Test
  fun theDefaultButtonPreviewsAndAppliesTheThemesDefault() {
    TextSecurePreferences.setConversationLightBackgroundName(context, "background_1l")
    val activity = open()
    assertEquals(R.drawable.background_1l, activity.shownDrawable())

    activity.findViewById<android.view.View>(R.id.wallpaper_selection__change_button).performClick()
    ShadowLooper.idleMainLooper()
    activity.findViewById<android.view.View>(R.id.wallpaper_default_button).performClick()
    ShadowLooper.idleMainLooper()
    activity.list(R.id.wallpaper_category_preview_list)
    activity.findViewById<android.view.View>(R.id.wallpaper_set_button).performClick()
    ShadowLooper.idleMainLooper()

    assertEquals("background", TextSecurePreferences.getConversationLightBackgroundName(context))
    assertTrue(WallpaperRepository(context).selected() == WallpaperRepository(context).defaultWallpaper(false))
  }
}
