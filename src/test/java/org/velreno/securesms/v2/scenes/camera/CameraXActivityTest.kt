/*
 * Checks that CameraXActivity opens its single camera page when the camera permissions are
 * granted, and finishes itself when they are not. Before each test, the test is skipped rather
 * than failed when the class named in mapperBuilt cannot be loaded. The app is then registered to
 * an account.
 */
package org.velreno.securesms.v2.scenes.camera

import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

/** The camera tab's screen; it is inflated through data binding, so it waits on the app's binding mapper. */
@RunWith(RobolectricTestRunner::class)
class CameraXActivityTest {

  private val app = RuntimeEnvironment.getApplication()

  @Before
  fun mapperBuilt() {
    // assumeTrue marks the test as skipped when Class.forName throws, so the missing class never
    // shows as a failure.
    assumeTrue("the app's data binding mapper is not built yet",
               runCatching { Class.forName("org.velreno.securesms.DataBinderMapperImpl") }.isSuccess)
    TestAccounts.registerApp(app)
  }

  @Test
  fun withTheCameraPermissionsTheCameraPageOpens() {
    // Grants every permission in MainActivity.PERMISSIONS_ARRAY_FOR_CAMERA before the activity is
    // built, so they are already held when it is created.
    shadowOf(app).grantPermissions(*MainActivity.PERMISSIONS_ARRAY_FOR_CAMERA)
    val activity = Robolectric.buildActivity(CameraXActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()

    assertFalse(activity.isFinishing)
    // The pager adapter must hold exactly one page.
    assertEquals(1, activity.findViewById<ViewPager2>(R.id.activity_camerax_view_pager).adapter!!.itemCount)
  }

  @Test
  fun withoutThemTheCameraScreenCloses() {
    // No permissions are granted here, and the activity must already be finishing once setup
    // returns.
    val activity = Robolectric.buildActivity(CameraXActivity::class.java).setup().get()

    assertTrue(activity.isFinishing)
  }
}
