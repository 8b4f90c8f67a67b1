/*
 * Checks the call-ringtone row. Clicking it makes the model emit a one-off effect asking for a
 * ringtone picker, and the test answers that effect itself instead of launching a picker. A pick
 * with no URI is stored, and a rebuilt screen then shows the row as silent. showScreen returns the
 * model it composed so the test can read its effects and feed back the pick.
 */
package org.velreno.securesms.preferences.presentation.notifications

import android.provider.Settings
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class NotificationsPreferenceTest {

  private fun showScreen(): NotificationsPreferenceViewModel {
    val model = NotificationsPreferenceViewModel()
    model.refresh()
    ComposeHost.waitUntil { model.state.value.uiState != null }
    ComposeHost.show {
      AppComposeTheme {
        val state by model.state.collectAsState()
        NotificationsPreferenceScreen(state.uiState, model::onToggle, model::onRowClick)
      }
    }
    return model
  }

  @Test
  fun aSilentCallRingtonePickedIsStoredAndShownWhenTheScreenOpensAgain() {
    val model = showScreen()
    ComposeHost.click(NotificationsPreferenceRowId.CALL_RINGTONE.testTag())
    // Blocks until the first effect arrives and casts it, so any other effect type fails the test
    // with a cast exception.
    val pick = runBlocking { model.effects.first() } as NotificationsPreferenceEffect.PickRingtone
    assertEquals(RingtoneTarget.CALL, pick.target)
    // The picker request must target the call ringtone and offer the system default ringtone URI
    // as its default.
    assertEquals(Settings.System.DEFAULT_RINGTONE_URI, pick.defaultUri)

    // The picker answers "None" with no URI.
    model.onRingtonePicked(pick.target, null)
    // For a silent pick, the stored ringtone's string form must become empty.
    ComposeHost.waitUntil { TextSecurePreferences.getCallNotificationRingtone(RuntimeEnvironment.getApplication()).toString() == "" }

    showScreen()
    // The row's texts must include the Silent label instead of a ringtone name.
    assertTrue("Silent" in ComposeHost.texts(NotificationsPreferenceRowId.CALL_RINGTONE.testTag()))
  }
}
