/*
 * Checks that media-download limits and licence days written through TextSecurePreferences read
 * back unchanged. Robolectric runs it under a plain Application, so the app's own startup does not
 * run.
 */
package org.velreno.securesms.util

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TextSecurePreferencesTest {

  private val context: Application = RuntimeEnvironment.getApplication()

  @Test
  fun mediaDownloadSettingsReadBackWhatTheStorageScreenWrites() {
    // Nothing chosen yet: mobile downloads every type, roaming none, 5 MiB each.
    assertEquals(setOf("image", "audio", "video", "documents", "location"), TextSecurePreferences.getMobileMediaDownloadAllowed(context))
    // With nothing stored, roaming downloads allow no type at all.
    assertEquals(emptySet<String>(), TextSecurePreferences.getRoamingMediaDownloadAllowed(context))

    TextSecurePreferences.setMobileMediaDownloadAllowed(context, listOf("image", "video"))
    // The four limits read back as the same array, in the same order.
    TextSecurePreferences.setMobileDataAttachmentSizeLimit(context, intArrayOf(1, 5, 10, 20))

    assertEquals(setOf("image", "video"), TextSecurePreferences.getMobileMediaDownloadAllowed(context))
    assertArrayEquals(intArrayOf(1, 5, 10, 20), TextSecurePreferences.getMobileDataAttachmentSizeLimit(context))
    // The Compose storage screen reads the same key as comma-separated tokens.
    assertEquals("image,video,", TextSecurePreferences.getStringPreference(context, "pref_media_download_type_mobile", null))
  }

  @Test
  fun licenceDaysKeepTheirOrder() {
    // The days are given newest first and must come back in that order, not sorted.
    TextSecurePreferences.setLicenseNoValidDays(context, listOf("2024-05-02", "2024-05-01"))
    assertEquals(listOf("2024-05-02", "2024-05-01"), TextSecurePreferences.getLicenseNoValidDays(context))
  }
}
