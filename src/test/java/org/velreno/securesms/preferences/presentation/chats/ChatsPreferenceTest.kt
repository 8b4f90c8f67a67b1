/*
 * Tests the chats preference screen in two ways. The first test composes the screen from a freshly
 * refreshed model and switches enter-sends on. It then waits for the stored preference and builds
 * a new model and screen to find the switch on again. The second test registers an account and
 * starts the main activity. It navigates from the application-preferences menu entry to the chats
 * screen and checks that the bot row opens the new-chat screen with the bot chat type in its
 * arguments.
 */
package org.velreno.securesms.preferences.presentation.chats

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.testing.MainMenu
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.velreno.securesms.v2.scenes.new_chat.NewChatFragment

@RunWith(RobolectricTestRunner::class)
class ChatsPreferenceTest {

  private fun showScreen() {
    val model = ChatsPreferenceViewModel()
    model.refresh()
    // Waiting for uiState before composing means the first frame already holds the stored values
    // that the asserts read.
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
    // Enter-sends starts off in a fresh preference store.
    assertFalse(ComposeHost.isOn("chats_enter_sends"))

    ComposeHost.click("chats_enter_sends")
    ComposeHost.waitUntil { TextSecurePreferences.isEnterSendsEnabled(context) }

    showScreen()
    assertTrue(ComposeHost.isOn("chats_enter_sends"))
  }

  @Test
  fun theBotRowOpensTheBotsList() {
    // Registration comes first so the main activity opens with a local account.
    TestAccounts.registerApp(RuntimeEnvironment.getApplication())
    val main = ComposeHost.start(MainActivity::class.java)
    // With the application-preferences entry selected, the given navigation action moves on to the
    // chats screen.
    main.performOnMenu(R.id.nav_application_preferences) { it.navigate(R.id.action_applicationPreferenceFragment_to_chatsPreferenceFragment) }
    // The chats screen composes asynchronously after navigation, so the click waits until the bot
    // row exists.
    ComposeHost.waitUntil { ComposeHost.exists("chats_bot") }

    ComposeHost.click("chats_bot")
    // The new-chat fragment now shown must carry the bot type under its NEW_CHAT_TYPE argument.
    assertEquals("NEW_CHAT_TYPE_BOT", MainMenu.shown(main, NewChatFragment::class.java).requireArguments().getString("NEW_CHAT_TYPE"))
  }
}
