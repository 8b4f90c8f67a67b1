/*
 * Checks the version update screen against a version the test server publishes. A stale 2.2.0
 * record is stored locally first, and the screen must replace it with the server's 2.4.0 details.
 * The fetch is asynchronous, so the test polls the title until it contains the new version.
 * Clicking download must queue a DownloadManager request for the published link, save the request
 * id in preferences and, once a size is shown, turn the button into cancel.
 */
package org.velreno.securesms

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.push.VersionInfo

@RunWith(RobolectricTestRunner::class)
class VersionUpdateActivityTest {

  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun theServicesVersionIsShownAndDownloadingItQueuesTheApk() {
    TestAccounts.registerApp(app)
    TestAccounts.server(app).services.publishVersion(VersionInfo().apply {
      version = "2.4.0"; link = "https://updates.example/vatan-2.4.0.apk"; changes = listOf("Faster sync")
      minimumValidVersion = "2.3.0"; validVersionLink = "https://updates.example/vatan-2.3.0.apk"; validVersionChanges = listOf("Fixes")
    })
    // The stale local record means the shown 2.4.0 can only have come from the service.
    TextSecurePreferences.setLastApkVersionOnServer(app, JsonUtils.toJson(VersionInfo().apply { version = "2.2.0"; link = "https://updates.example/old.apk" }))
    val intent = Intent(app, VersionUpdateActivity::class.java).putExtra("update_version", false)
    val activity = Robolectric.buildActivity(VersionUpdateActivity::class.java, intent).setup().get()

    val title = activity.findViewById<TextView>(R.id.activity_version_update_information_title)
    val end = System.currentTimeMillis() + 10_000
    while (!title.text.contains("2.4.0") && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
    assertEquals(app.getString(R.string.VersionUpdateActivity_software_version_info_title, "2.4.0"), title.text.toString())
    // Only the main version's changes are listed, each as a bullet line ending in a newline;
    // "Fixes", the minimum valid version's change, is not shown.
    assertEquals(" \u2022 Faster sync\n", activity.findViewById<TextView>(R.id.version_info_text).text.toString())

    activity.findViewById<TextView>(R.id.download_button).performClick()
    val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
    // The download id saved in preferences is what finds the queued request in the shadow
    // DownloadManager.
    assertEquals("https://updates.example/vatan-2.4.0.apk", shadowOf(downloads.getRequest(TextSecurePreferences.getUpdateApkDownloadId(app))).uri.toString())
    val downloadSize = activity.findViewById<TextView>(R.id.download_size)
    // The lambda yields the text only when it is non-empty, so the wait lasts until the size is
    // filled in.
    TestAccounts.waitFor { downloadSize.text.takeIf { it.isNotEmpty() } }
    assertEquals(app.getString(R.string.small_cancel), activity.findViewById<TextView>(R.id.download_button).text.toString())
  }
}
