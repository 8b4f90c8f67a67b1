/*
 * Drives the About screen under Robolectric. The screen, and the debug-password dialog whenever
 * the model's state names it, are wired to one AboutViewModel, so every click goes through the
 * model and comes back as recomposition. The test taps the package-name row fifteen times and
 * checks that the dialog appears. It then enters a rejected password and an accepted one, checking
 * the stored debug-screen flag and the dialog after each.
 */
package org.velreno.securesms.preferences.presentation.about

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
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
class AboutPreferenceTest {

  @Test
  fun fifteenTapsOnThePackageNameAskForThePasswordAndTheRightOneTurnsTheDebugScreenOn() {
    val app = RuntimeEnvironment.getApplication()
    val model = AboutViewModel()
    ComposeHost.show {
      AppComposeTheme {
        val state by model.state.collectAsState()
        // Row clicks go straight to the model, and only the model's state change makes the dialog
        // below appear.
        AboutScreen(state.uiState, null, model::onRowClick)
        if (state.openDialog == AboutDialog.DebugPassword) DebugPasswordDialog(model::onDebugPasswordConfirm, model::onDismissDialog)
      }
    }

    repeat(15) { ComposeHost.click(AboutRowId.PACKAGE_NAME.testTag()) }
    assertTrue(ComposeHost.exists("debug_password_dialog"))

    fun enter(password: String) {
      // Sets the field through its SetText semantics action instead of typing, then idles so the
      // new text settles before OK is clicked.
      ComposeHost.node("debug_password_input").config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(password))
      ComposeHost.idle()
      ComposeHost.click("debug_password_ok")
    }
    // A rejected entry must leave the flag off and keep the dialog open for another try.
    enter("0000")
    assertFalse(TextSecurePreferences.showDebugScreen(app))
    assertTrue(ComposeHost.exists("debug_password_dialog"))
    enter("1234")
    assertTrue(TextSecurePreferences.showDebugScreen(app))
    assertFalse(ComposeHost.exists("debug_password_dialog"))
    // Accepting clears openDialog in the model itself, not only on screen.
    assertEquals(null, model.state.value.openDialog)
  }
}
