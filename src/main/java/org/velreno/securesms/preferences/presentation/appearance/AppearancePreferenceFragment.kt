/*
 * Hosts the appearance settings screen as a Compose UI inside a fragment, drawing everything from
 * the view model's state flow. Taps on a choice go to the view model, and a single-choice dialog
 * appears while the state holds an open dialog. Confirming or cancelling the dialog is passed back
 * to the view model. The host activity must be MainActivity, because the toolbar title is set on
 * resume and cleared on pause.
 */
package org.velreno.securesms.preferences.presentation.appearance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import org.msb.vatan.R
import org.velreno.securesms.components.compose.AppSingleChoiceDialog
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

class AppearancePreferenceFragment : Fragment() {

  val viewModel: AppearancePreferenceViewModel by viewModels()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return ComposeView(requireContext()).apply {
      // Ties the composition to the fragment's view lifecycle rather than the fragment, so it is
      // disposed whenever the view is destroyed.
      setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
      setContent {
        AppComposeTheme {
          AppearanceContent()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    (requireActivity() as MainActivity).apply {
      setToolbarTitleForFragment(this@AppearancePreferenceFragment.getString(R.string.preferences__appearance), true)
    }
    // Runs on every resume, including on return from wallpaper selection, so the view model is
    // asked to refresh each time.
    viewModel.refresh()
  }

  override fun onPause() {
    super.onPause()
    (requireActivity() as MainActivity).apply {
      // Clears the title so the next screen does not inherit it.
      setToolbarTitleForFragment(null, false)
    }
  }

  @Composable
  fun AppearanceContent() {
    val state by viewModel.state.collectAsState()

    // Nothing is drawn until the view model supplies a UI state.
    state.uiState?.let { uiState ->
      AppearancePreferenceScreen(
        state = uiState,
        onChoiceClick = remember(viewModel) { viewModel::onChoiceClick },
        onWallpaperClick = remember(this) { this::openWallpaperSelection }
      )
    }

    // The onSelect lambda is keyed on the dialog, so each new dialog captures its own choice.
    state.openDialog?.let { dialog ->
      AppSingleChoiceDialog(
        title = stringResource(dialog.choice.titleRes()),
        options = choiceOptions(dialog.choice),
        selected = dialog.selected,
        testTagPrefix = "appearance",
        onSelect = remember(this, dialog) {
          { selected: String -> viewModel.onChoiceSelected(dialog.choice, selected) }
        },
        onDismiss = remember(viewModel) { viewModel::onDismissDialog }
      )
    }
  }

  /**
   * The destination check stops a repeated tap from firing this action from a destination that
   * lacks it.
   */
  fun openWallpaperSelection() {
    val navController = findNavController()
    // Only navigate while this fragment is the current destination
    if (navController.currentDestination?.id == R.id.appearancePreferenceFragment) {
      navController.navigate(R.id.action_appearancePreferenceFragment_to_wallpaperSelectionActivity)
    }
  }
}
