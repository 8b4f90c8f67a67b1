/*
 * Checks two advanced settings end to end against the test server that TestAccounts provides for
 * the registered number. The model is refreshed and awaited before the screen is shown. The
 * refresh-prekey confirm dialog is composed only while the model's state names it. Turning
 * message-log sharing on must reach the server's account record, the local preference and the
 * switch. Confirming a prekey refresh must change the signed prekey on the server and leave a new
 * batch of one-time keys.
 */
package org.velreno.securesms.preferences.presentation.advanced

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class AdvancedPreferenceTest {

  @Test
  fun messageLogSharingReachesTheServerAndConfirmedPreKeyRefreshUploadsNewKeys() {
    val app = RuntimeEnvironment.getApplication()
    val number = TestAccounts.registerApp(app)
    val server = TestAccounts.server(app)
    val model = AdvancedPreferenceViewModel()
    model.refresh()
    // The screen is shown only once uiState is non-null, so the first composition already has rows
    // to click.
    ComposeHost.waitUntil { model.state.value.uiState != null }
    ComposeHost.show {
      AppComposeTheme {
        val state by model.state.collectAsState()
        AdvancedPreferenceScreen(state.uiState, model::onToggle, model::onRowClick)
        if (state.openDialog == AdvancedPreferenceDialog.RefreshPrekeyConfirm) {
          RefreshPrekeyConfirmDialog(model::onRefreshPrekeyConfirmed, model::onDismissDialog)
        }
      }
    }

    ComposeHost.click(AdvancedPreferenceRowId.MESSAGE_LOG_SHARING.testTag())
    // The server's account flag proves the change left the device; the local preference and the
    // switch are checked afterwards.
    ComposeHost.waitUntil { server.account(number)!!.messageLogSharing }
    assertTrue(TextSecurePreferences.isMessageLogSharing(app))
    assertTrue(ComposeHost.isOn(AdvancedPreferenceRowId.MESSAGE_LOG_SHARING.testTag()))

    // Records the current signed prekey id, so the refresh can be detected as a change of that id.
    val before = server.takePreKeys(number, 1).first.signedPreKeyId
    ComposeHost.click(AdvancedPreferenceRowId.REFRESH_PREKEY.testTag())
    ComposeHost.click("advanced_refresh_prekey_confirm")
    var left = 0
    // Every poll takes keys from the server. left keeps only the count from the poll that first
    // sees the new signed id, so polls that still saw the old id do not affect it.
    ComposeHost.waitUntil { server.takePreKeys(number, 1).first.also { left = it.oneTime.size }.signedPreKeyId != before }
    // A fresh batch of 100, one of which the look-up just took.
    assertEquals(99, left)
  }
}
