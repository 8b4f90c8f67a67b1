/*
 * Checks that BlurHashResourceDecoder turns a hash into a small bitmap with the target's aspect
 * ratio, and that BlurHashDecoder rejects a hash whose length disagrees with its header.
 */
package org.velreno.securesms.blurhash

import android.graphics.Color
import com.bumptech.glide.load.Options
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlurHashResourceDecoderTest {

  @Test
  fun aHashDecodesToASmallPictureOfItsColourWithTheTargetsShape() {
    // One component whose colour is pure red ("TI:j" is 0xFF0000 in base 83).
    val bitmap = BlurHashResourceDecoder().decode(BlurHash("00TI:j"), 400, 300, Options())!!.get()

    // A 400x300 target comes out as 20x15, keeping the 4:3 shape at a small size.
    assertEquals(20, bitmap.width)
    assertEquals(15, bitmap.height)
    assertEquals(Color.RED, bitmap.getPixel(10, 7))
  }

  @Test
  fun aHashOfTheWrongLengthDecodesToNothing() {
    // One character beyond the length the header calls for makes decode return null.
    assertNull(BlurHashDecoder.decode("00TI:jX", 20, 20))
  }
}
