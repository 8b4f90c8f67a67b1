/*
 * Runs CropActivity under Robolectric with native graphics. It chooses the gallery in the source
 * dialog and returns a generated two-colour PNG as the picked image. It then sets the crop to the
 * left half and taps the crop menu item. Finally it decodes the image at the returned uri and
 * checks its size and colour.
 */
package org.velreno.securesms

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.canhub.cropper.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Native graphics mode makes bitmap pixels, PNG encoding and decoding real, which the colour
 * checks need.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropActivityTest {

  /**
   * waitFor does not fail on timeout; the assertions after it do.
   */
  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
  }

  @Test
  fun anImagePickedFromTheGalleryIsCroppedToTheChosenRect() {
    val app = RuntimeEnvironment.getApplication()
    // A 100x60 picture: red left half, blue right half.
    val picture = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).apply {
      eraseColor(Color.BLUE)
      // Columns 0 to 49 are red, so the left half is exactly 50 × 60.
      for (x in 0 until 50) for (y in 0 until 60) setPixel(x, y, Color.RED)
    }
    val file = File(app.cacheDir, "picture.png").apply { outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    // The cropper asks EGL for the GPU's largest texture, which can't run on the JVM: the device's answer is set.
    Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize").apply { isAccessible = true }.setInt(null, 4096)

    val activity = Robolectric.buildActivity(CropActivity::class.java).setup().get()
    // The source dialog: camera or gallery; the gallery is chosen.
    val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
    assertEquals(app.getString(R.string.attachment_type_selector__gallery), list.adapter.getItem(1))
    // Position 1 is clicked, the item checked above as the gallery.
    list.performItemClick(null, 1, 1)
    val pick = shadowOf(activity).nextStartedActivityForResult
    // The pick is answered as a successful result carrying the PNG's file uri.
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

    val cropView = activity.findViewById<CropImageView>(R.id.cropImageView)
    // The picture loads asynchronously, so its bounds are awaited before the crop rect is set.
    waitFor { cropView.wholeImageRect != null }
    assertEquals(Rect(0, 0, 100, 60), cropView.wholeImageRect)
    // The crop keeps only the red left half, 50 × 60.
    cropView.cropRect = Rect(0, 0, 50, 60)
    shadowOf(Looper.getMainLooper()).idle()
    shadowOf(activity).clickMenuItem(com.canhub.cropper.R.id.crop_image_menu_crop)
    waitFor { activity.isFinishing }

    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    // The result uri comes back as a string extra and is opened through the content resolver.
    val cropped = app.contentResolver.openInputStream(Uri.parse(shadowOf(activity).resultIntent.getStringExtra("CROP_ACTIVITY_URI_INTENT_NAME")))
      .use { BitmapFactory.decodeStream(it) }
    assertEquals(50, cropped.width)
    assertEquals(60, cropped.height)
    // Saved as JPEG: red within its loss, no blue of the right half.
    val pixel = cropped.getPixel(45, 30)
    assertTrue(Color.red(pixel) > 240 && Color.blue(pixel) < 16)
  }
}
