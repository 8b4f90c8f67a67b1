/*
 * Renders the current-wallpaper view from the state held by WallpaperShowViewModel.
 * WallpaperShowRoute collects the model's state flow and asks for a refresh on every resume. Until
 * the first read lands, the state is null and nothing is drawn. WallpaperShowScreen holds no state
 * of its own: it lays out a 9:16 preview card, a change button and an info line in a scrolling
 * column. The card and the button both call the same onChangeClick.
 */
package org.velreno.securesms.wallpaper.show

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import org.msb.vatan.R

import org.velreno.securesms.components.compose.FilledButton
import org.velreno.securesms.wallpaper.WallpaperImage

/** The Material 3 current-wallpaper view (a 9:16 preview, a "Change" button and the info text). */
@Composable
fun WallpaperShowRoute(
  onChangeClick: () -> Unit,
  model: WallpaperShowViewModel = viewModel()
) {
  // collectAsState recomposes this route each time refresh publishes a new WallpaperShowUiState.
  val state by model.state.collectAsState()
  // Re-read the saved wallpaper each time the screen becomes visible again.
  LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.refresh() }
  // The state is null until the first refresh completes, so the first frames draw nothing rather
  // than a default wallpaper.
  state?.let { WallpaperShowScreen(state = it, onChangeClick = onChangeClick) }
}

@Composable
fun WallpaperShowScreen(
  state: WallpaperShowUiState,
  onChangeClick: () -> Unit
) {
  // Vertical scrolling keeps the button and text reachable on short screens, because the card
  // alone can be about 462dp tall.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(horizontal = 32.dp, vertical = 24.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // The width is filled up to a 260dp cap, and aspectRatio derives the height from it: at the
    // cap the card is 260 × 16/9 ≈ 462dp tall. The card is clickable with a button role, so
    // tapping the preview does the same as the Change button.
    Card(
      modifier = Modifier
        .widthIn(max = 260.dp)
        .fillMaxWidth()
        .aspectRatio(9f / 16f)
        .testTag("wallpaper_current")
        .clickable(role = Role.Button, onClick = onChangeClick),
      shape = RoundedCornerShape(16.dp),
      elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
      // The image fills the card's 9:16 bounds, whatever wallpaper state.selected holds.
      WallpaperImage(wallpaper = state.selected, modifier = Modifier.fillMaxSize())
    }

    Spacer(modifier = Modifier.height(24.dp))

    // The test tags on the card, the button and the text let UI tests find each element.
    FilledButton(
      text = stringResource(R.string.wallpaper_selection_activity__wallpaper_show_fragment_change),
      onClick = onChangeClick,
      modifier = Modifier
        .widthIn(min = 200.dp)
        .testTag("wallpaper_change_button")
    )

    Spacer(modifier = Modifier.height(24.dp))

    Text(
      text = stringResource(
        id = if (state.isDarkTheme) {
          R.string.wallpaper_selection_activity__wallpaper_show_fragment_info_light
        } else {
          R.string.wallpaper_selection_activity__wallpaper_show_fragment_info_dark
        }
      ),
      modifier = Modifier.testTag("wallpaper_info"),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontSize = 14.sp,
      textAlign = TextAlign.Center
    )
  }
}
