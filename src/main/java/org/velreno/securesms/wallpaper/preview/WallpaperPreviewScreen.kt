/*
 * Shows the view model's wallpapers in a full-screen swipe pager and applies the one on screen.
 * The route collects the nullable state and one-shot effects, turning Saved into a toast plus
 * onSaved and SaveFailed into a toast. The screen keeps only the pager position: it passes the
 * current page index to onSet, and the view model reports progress back through the saving flag.
 */
package org.velreno.securesms.wallpaper.preview

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import org.msb.vatan.R
import org.velreno.securesms.components.compose.FilledButton
import org.velreno.securesms.wallpaper.WallpaperImage
import org.velreno.securesms.wallpaper.WallpaperTestTags

/**
 * Full-screen horizontal swipe preview of the wallpapers, with a fixed Set action
 * that reflects the swiped page.
 */
@Composable
fun WallpaperPreviewRoute(onSaved: () -> Unit, model: WallpaperPreviewViewModel = viewModel()) {
  val state by model.state.collectAsState()
  val context = LocalContext.current
  // Keyed on Unit, so collection starts once and lasts while the route is composed; recomposition
  // does not restart it.
  LaunchedEffect(Unit) {
    model.effects.collect {
      when (it) {
        WallpaperPreviewEffect.Saved -> {
          Toast.makeText(context, R.string.wallpaper_selection_activity__wallpaper_preview_fragment_updated, Toast.LENGTH_LONG).show()
          onSaved()
        }
        WallpaperPreviewEffect.SaveFailed -> Toast.makeText(context, R.string.wallpaper_selection_activity__wallpaper_preview_fragment_update_failed, Toast.LENGTH_LONG).show()
      }
    }
  }
  // Until the view model publishes a state, nothing is drawn.
  val current = state ?: return
  WallpaperPreviewScreen(current, model::onSet)
}

@Composable
fun WallpaperPreviewScreen(state: WallpaperPreviewUiState, onSet: (Int) -> Unit) {
  // initialPage applies only when the pager state is first created; the count lambda rereads the
  // list size on each call.
  val pagerState = rememberPagerState(initialPage = state.initialPage, pageCount = { state.wallpapers.size })
  Box(Modifier.fillMaxSize()) {
    HorizontalPager(
      state = pagerState,
      modifier = Modifier.fillMaxSize(),
      key = { state.wallpapers[it].name }
    ) { page ->
      val wallpaper = state.wallpapers[page]
      WallpaperImage(
        wallpaper = wallpaper,
        modifier = Modifier
          .fillMaxSize()
          .testTag(WallpaperTestTags.page(wallpaper.name))
      )
    }
    // A 35% black bar, padded above the navigation bar, keeps the button readable over any
    // wallpaper.
    Box(
      Modifier
        .align(Alignment.BottomCenter)
        .fillMaxWidth()
        .background(Color.Black.copy(alpha = 0.35f))
        .navigationBarsPadding()
        .padding(vertical = 16.dp),
      contentAlignment = Alignment.Center
    ) {
      // The page index is read at tap time, and the button is disabled while a save runs so taps
      // cannot start another.
      FilledButton(
        text = stringResource(R.string.wallpaper_selection_activity__wallpaper_category_preview_fragment_set),
        onClick = { onSet(pagerState.currentPage) },
        enabled = !state.saving,
        modifier = Modifier
          .widthIn(min = 220.dp)
          .testTag("wallpaper_set_button")
      )
    }
  }
}
