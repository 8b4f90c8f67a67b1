/*
 * Tests the account and privacy preference routes under Robolectric, with callbacks that record
 * which screen a row asked to open. The first test registers an account and checks that the
 * privacy row fires its callback. It then checks that logout first shows a dialog asking for a
 * backup, whose confirm fires the backup callback while the local number stays set. The second
 * test switches the incognito keyboard on, waits for the stored preference, and shows the route
 * again to find the switch still on.
 */
package org.velreno.securesms.preferences.presentation.account

import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.preferences.presentation.privacy.PrivacyPreferenceRoute
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class AccountPreferenceTest {

  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun privacyOpensFromTheAccountScreenAndLogoutWithoutABackupAsksForOneFirst() {
    // Registering sets a local number, which the last line checks is still there after the backup
    // prompt.
    TestAccounts.registerApp(app)
    val model = AccountPreferenceViewModel(SavedStateHandle())
    var privacyOpened = false
    var backupOpened = false
    ComposeHost.show {
      // The second and third lambdas record privacy and backup opens; the last two callbacks do
      // nothing.
      AppComposeTheme { AccountPreferenceRoute(model, { privacyOpened = true }, { backupOpened = true }, {}, {}) }
    }

    ComposeHost.click("account_privacy")
    assertTrue(privacyOpened)

    ComposeHost.click("account_logout")
    // The dialog appears asynchronously after the logout click, so the test waits for it instead
    // of asserting at once.
    ComposeHost.waitUntil { ComposeHost.exists("account_backup_required_dialog") }
    ComposeHost.click("account_backup_required_dialog_confirm")
    ComposeHost.waitUntil { backupOpened }
    // Confirming the backup prompt opens backup instead of logging out, so the account is still
    // registered.
    assertTrue(TextSecurePreferences.getLocalNumber(app) != null)
  }

  @Test
  fun anIncognitoKeyboardSwitchedOnIsStoredAndShownWhenPrivacyOpensAgain() {
    ComposeHost.show { AppComposeTheme { PrivacyPreferenceRoute() } }
    ComposeHost.waitUntil { ComposeHost.exists("privacy_incognito_keyboard") }
    // A fresh Robolectric preference store starts with the switch off, so the click must turn it
    // on.
    assertFalse(ComposeHost.isOn("privacy_incognito_keyboard"))
    ComposeHost.click("privacy_incognito_keyboard")
    ComposeHost.waitUntil { TextSecurePreferences.isIncognitoKeyboardEnabled(app) }

    // A second show of the route must read the switch back as on, which proves the value was
    // stored and not only held on screen.
    ComposeHost.show { AppComposeTheme { PrivacyPreferenceRoute() } }
    ComposeHost.waitUntil { ComposeHost.exists("privacy_incognito_keyboard") }
    assertTrue(ComposeHost.isOn("privacy_incognito_keyboard"))
  }
}
