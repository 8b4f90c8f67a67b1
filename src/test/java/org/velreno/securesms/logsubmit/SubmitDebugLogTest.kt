/*
 * Checks that publishing the debug log shortcut registers a dynamic shortcut that opens
 * SubmitDebugLogActivity, and that the activity shows its failure text when the log cannot be
 * read.
 */
package org.velreno.securesms.logsubmit

import androidx.core.content.pm.ShortcutManagerCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.preferences.presentation.ComposeHost

@RunWith(RobolectricTestRunner::class)
class SubmitDebugLogTest {

  @Test
  fun theShortcutOpensTheDebugLogScreen() {
    val context = RuntimeEnvironment.getApplication()
    DebugLogShortcut.publish(context)

    // single fails the test if no shortcut has this id, or if more than one does.
    val shortcut = ShortcutManagerCompat.getDynamicShortcuts(context).single { it.id == "submit_debug_log" }
    assertEquals("Submit debug log", shortcut.shortLabel)
    assertEquals(SubmitDebugLogActivity::class.java.name, shortcut.intent.component!!.className)
  }

  @Test
  fun theScreenLoadsTheLogAndSaysWhenItCanNotBeRead() {
    ComposeHost.start(SubmitDebugLogActivity::class.java)
    // The JVM host has no system log to read.
    ComposeHost.waitUntil { ComposeHost.exists("debug_log_failed") }
    // texts returns every text under the tag, and exactly one is expected.
    assertEquals("The log could not be read.", ComposeHost.texts("debug_log_failed").single())
  }
}
