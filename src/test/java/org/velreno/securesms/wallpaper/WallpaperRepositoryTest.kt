/*
 * Robolectric tests of WallpaperRepository and the preview view model, working against the app's
 * preferences. The first test builds the view model from a saved state asking for DARK at index 7.
 * It waits up to five seconds for the first non-null state, sets page 1, and reads the choice back
 * through the repository. The second test checks that select refuses an unknown name, that a
 * stored unknown name falls back to the light default, and which categories can be browsed.
 */
package org.velreno.securesms.wallpaper

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.wallpaper.preview.WallpaperPreviewEffect
import org.velreno.securesms.wallpaper.preview.WallpaperPreviewViewModel

@RunWith(RobolectricTestRunner::class)
class WallpaperRepositoryTest {

  private val context = RuntimeEnvironment.getApplication()
  private val repository = WallpaperRepository(context)

  @Test
  fun thePreviewOpensOnTheClampedPageAndSetsTheWallpaperShown() = runBlocking {
    val model = WallpaperPreviewViewModel(SavedStateHandle(mapOf("category" to "DARK", "index" to 7)))
    val state = withTimeout(5000) { model.state.filterNotNull().first() }
    assertEquals(listOf("background_1d", "background_2d", "background_3d", "background_6d"), state.wallpapers.map { it.name })
    // Index 7 lies past the four dark wallpapers, so the page clamps to the last one, 3.
    assertEquals(3, state.initialPage)

    model.onSet(1)
    assertEquals(WallpaperPreviewEffect.Saved, withTimeout(5000) { model.effects.first() })
    assertEquals("background_2d", repository.selected().name)
  }

  @Test
  fun unknownNamesAreRefusedAndAStoredUnknownNameFallsBackToTheDefault() {
    assertThrows(IllegalArgumentException::class.java) { repository.select("background_9x") }
    TextSecurePreferences.setConversationLightBackgroundName(context, "background_9x")
    assertEquals(repository.defaultWallpaper(false), repository.selected())
    assertEquals(listOf(WallpaperCategoryId.LIGHT, WallpaperCategoryId.DARK), repository.browsableCategories().map { it.id })
  }
}
