/*
 * Checks that the media auto-download choice for roaming is stored and summarised after the screen
 * is rebuilt. showScreen makes a new model and waits until its environment has media settings
 * loaded. It composes the screen together with the media-download dialog whenever the open dialog
 * is of that kind. The dialog's confirm sends the picked set for that dialog's network back
 * through the model.
 */
package org.velreno.securesms.preferences.presentation.datastorage

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class DataAndStorageTest {

  private fun showScreen() {
    val model = DataAndStorageViewModel()
    // Nothing here calls refresh; the wait ends once the model has filled mediaSettings by itself.
    ComposeHost.waitUntil { model.state.value.environment.mediaSettings.isNotEmpty() }
    ComposeHost.show {
      AppComposeTheme {
        val state by model.state.collectAsState()
        DataAndStorageScreen(state.uiState, model::onRowClick)
        (state.openDialog as? DataStorageDialog.MediaDownload)?.let { dialog ->
          MediaDownloadDialog(dialog.network, model.settingsFor(dialog.network), { model.onMediaDownloadConfirmed(dialog.network, it) }, model::onDismissDialog)
        }
      }
    }
  }

  @Test
  fun imagesAllowedWhileRoamingAreStoredAndSummarisedWhenTheScreenOpensAgain() {
    val context = RuntimeEnvironment.getApplication()
    showScreen()
    // The defaults differ by network: roaming starts with no media and Wi-Fi with all media.
    assertEquals("No media", ComposeHost.texts("data_storage_media_roaming_summary").single())
    assertEquals("All media", ComposeHost.texts("data_storage_media_wifi_summary").single())

    ComposeHost.click("data_storage_media_roaming")
    ComposeHost.click("media_download_checkbox_image")
    ComposeHost.click("media_download_ok")
    // The stored roaming value is a comma-terminated list, here holding the single entry for
    // images.
    assertEquals("image,", TextSecurePreferences.getStringPreference(context, "pref_media_download_type_roaming", null))

    showScreen()
    // The rebuilt screen turns the stored list back into a summary label.
    assertEquals("Images", ComposeHost.texts("data_storage_media_roaming_summary").single())
  }
}
