/*
 * Checks that a theme chosen in the appearance screen's single-choice dialog is stored and read
 * back when the screen is built again. showScreen creates a fresh model, refreshes it and waits
 * for its uiState. It then composes the screen and, whenever the state holds an open dialog, a
 * single-choice dialog built from that dialog's choice and current selection. A second call to
 * showScreen therefore starts from stored preferences, not from the first model's memory.
 */
package org.velreno.securesms.preferences.presentation.appearance

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.components.compose.AppSingleChoiceDialog
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class AppearancePreferenceTest {

  private fun showScreen(): AppearancePreferenceViewModel {
    val model = AppearancePreferenceViewModel()
    model.refresh()
    ComposeHost.waitUntil { model.state.value.uiState != null }
    ComposeHost.show {
      AppComposeTheme {
        val state by model.state.collectAsState()
        state.uiState?.let { AppearancePreferenceScreen(it, model::onChoiceClick, {}) }
        // Any open dialog becomes a single-choice list whose pick is passed back together with the
        // choice that opened it, so one dialog serves every choice row.
        state.openDialog?.let { dialog ->
          AppSingleChoiceDialog("", choiceOptions(dialog.choice), dialog.selected, "appearance", { model.onChoiceSelected(dialog.choice, it) }, model::onDismissDialog)
        }
      }
    }
    return model
  }

  @Test
  fun aThemePickedInTheDialogIsStoredAndShownWhenTheScreenOpensAgain() {
    val context = RuntimeEnvironment.getApplication()
    showScreen()
    // Before any pick, the theme row shows its title and the default value.
    assertEquals(listOf("Theme", "System default"), ComposeHost.texts("appearance_theme"))

    ComposeHost.click("appearance_theme")
    ComposeHost.click("appearance_option_dark")
    // The preference stores the lower-case key, while the rebuilt row shows the label "Dark".
    ComposeHost.waitUntil { TextSecurePreferences.getTheme(context) == "dark" }

    showScreen()
    assertEquals("Dark", ComposeHost.texts("appearance_theme_value").single())
  }
}
