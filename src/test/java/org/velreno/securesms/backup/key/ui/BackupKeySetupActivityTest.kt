/*
 * Drives the backup key setup screens end to end under Robolectric: education, auto-key intro,
 * record, verify, then the saved-key bottom sheet. It checks that the key shown is the one
 * BackupKeyManager stores and the one BackupKeyViewActivity later shows. Every click is followed
 * by idling the main looper, so fragment transactions and posted work run before the next view
 * lookup.
 */
package org.velreno.securesms.backup.key.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.velreno.securesms.backup.key.BackupKeyManager
import org.velreno.securesms.backup.key.ui.setup.BackupKeySetupActivity
import org.velreno.securesms.backup.key.ui.setup.BackupKeyVerifyFragment
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class BackupKeySetupActivityTest {

  private val context = RuntimeEnvironment.getApplication()

  /**
   * Runs every task queued on the main looper. The fragment change or posted callback that a click
   * causes only takes effect after this runs.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun aKeyShownVerifiedAndSavedBecomesTheBackupKeyTheViewScreenShows() {
    TestAccounts.registerApp(context)
    val setup = Robolectric.buildActivity(BackupKeySetupActivity::class.java, BackupKeySetupActivity.newIntentForSetup(context)).setup().get()
    setup.findViewById<View>(R.id.backup_key_education_continue).performClick(); idle()
    setup.findViewById<View>(R.id.backup_key_auto_intro_show).performClick(); idle()

    val shown = setup.findViewById<TextView>(R.id.backup_key_value).text.toString()
    val key = setup.generatedKey!!
    // The record screen shows the generated key in its chunked display form.
    assertEquals(key.chunkedForDisplay(), shown)
    setup.findViewById<View>(R.id.backup_key_record_continue).performClick(); idle()
    assertTrue(setup.supportFragmentManager.findFragmentById(R.id.backup_key_setup_container) is BackupKeyVerifyFragment)

    val input = setup.findViewById<EditText>(R.id.backup_key_verify_input)
    val confirm = setup.findViewById<View>(R.id.backup_key_verify_confirm)
    // A changed and truncated entry must leave confirm disabled.
    input.setText(shown.replace('A', 'B').take(20))
    assertFalse(confirm.isEnabled)
    // An entry that differs from the shown text only in letter case and line breaks still enables
    // confirm.
    input.setText(shown.lowercase().replace("\n", ""))
    assertTrue(confirm.isEnabled)
    confirm.performClick(); idle()

    ShadowDialog.getLatestDialog().findViewById<View>(R.id.bottom_sheet_key_saved_continue).performClick()
    // Finishing may wait on work that one idle pass does not complete. The loop sleeps 20 ms and
    // idles again until the activity finishes or 10 s pass, and the assertion after it reports a
    // timeout.
    val end = System.currentTimeMillis() + 10_000
    while (!setup.isFinishing && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
    assertTrue(setup.isFinishing)
    assertEquals(key, BackupKeyManager.getCurrentOrNull(context))
    // Saving the key also turns backups on.
    assertTrue(TextSecurePreferences.isBackupEnabled(context))

    // A fresh view screen reads the stored key, so its text must match exactly what setup showed.
    val view = Robolectric.buildActivity(BackupKeyViewActivity::class.java).setup().get()
    assertEquals(shown, view.findViewById<TextView>(R.id.backup_key_value).text.toString())
    // The toggle switches the screen to its QR form.
    view.findViewById<View>(R.id.backup_key_view_toggle_qr).performClick()
    assertEquals(View.VISIBLE, view.findViewById<View>(R.id.backup_key_view_qr).visibility)
  }
}
