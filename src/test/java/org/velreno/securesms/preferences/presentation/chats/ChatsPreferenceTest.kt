package org.velreno.securesms.preferences.presentation.chats

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class ChatsPreferenceTest {

  private fun showScreen() {
    val model = ChatsPreferenceViewModel()
    model.refresh()
    ComposeHost.waitUntil { model.state.value.uiState != null }
    ComposeHost.show {
      AppComposeTheme {
        val state by model.state.collectAsState()
        ChatsPreferenceScreen(state.uiState, model::onRowClick)
      }
    }
  }

  @Test
  fun enterSendsSwitchedOnIsStoredAndShownWhenTheScreenOpensAgain() {
    val context = RuntimeEnvironment.getApplication()
    showScreen()
    assertFalse(ComposeHost.isOn("chats_enter_sends"))

    ComposeHost.click("chats_enter_sends")
    ComposeHost.waitUntil { TextSecurePreferences.isEnterSendsEnabled(context) }

    showScreen()
    assertTrue(ComposeHost.isOn("chats_enter_sends"))
  }
}
