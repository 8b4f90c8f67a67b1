/*
 * Checks that starting MainActivity for a registered account whose avatar exists only on the
 * device uploads both the avatar and its thumbnail to the server account, and marks both
 * migrations done.
 */
package org.velreno.securesms.util

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.database.Address
import org.velreno.securesms.profiles.AvatarHelper
import org.velreno.securesms.profiles.ThumbnailHelper
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

@RunWith(RobolectricTestRunner::class)
class AvatarUploadManagerTest {

  @Test
  fun theMainScreenUploadsAnAvatarKeptOnlyOnTheDeviceOnce() {
    val app = RuntimeEnvironment.getApplication()
    val me = TestAccounts.registerApp(app)
    // A 64 by 64 solid red bitmap compressed to JPEG at quality 90; these exact bytes are what the
    // server must end up holding.
    val avatar = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                                                  .compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    AvatarHelper.setAvatar(app, Address.fromSerialized(me), avatar)

    Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    val account = TestAccounts.server(app).account(me)!!
    val end = System.currentTimeMillis() + 10_000
    // Waits on the thumbnail flag alone; the avatar flag is asserted afterwards, so it must
    // already be set by the time the thumbnail flag is.
    while (!TextSecurePreferences.hasMigratedThumbnail(app) && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }

    assertTrue(TextSecurePreferences.hasMigratedAvatar(app))
    // The server keeps the avatar as Base64 of the exact bytes stored locally.
    assertEquals(Base64.encodeBytes(avatar), account.profileAvatar)
    // The expected thumbnail is whatever ThumbnailHelper produces on the device for the same
    // address.
    assertEquals(Base64.encodeBytes(ThumbnailHelper().getInputStreamFor(app, Address.fromSerialized(me)).readBytes()), account.thumbnail)
  }
}
