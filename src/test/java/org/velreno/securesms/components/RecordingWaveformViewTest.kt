package org.velreno.securesms.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Draws RecordingWaveformView into a bitmap with native graphics so real pixels can be read. It
 * also checks that the amplitude buffer keeps only the newest 200 values. JUnit makes a new test
 * instance, and so a new view, for each test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecordingWaveformViewTest {

  private val view = RecordingWaveformView(RuntimeEnvironment.getApplication(), null)

  @Test
  fun theNewestAmplitudeIsDrawnAtTheRightEdgeAndOlderOnesToItsLeft() {
    // Bars 2 px wide with 2 px gaps at this density: centres at 39, 35, 31...
    view.setBarColor(Color.RED)
    view.addAmplitude(1.4f)  // clamped to a full bar
    view.addAmplitude(0f)    // silence keeps a short bar
    // The width is exactly 40 and the height unspecified, and the view then measures itself 40
    // tall.
    view.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    assertEquals(40, view.measuredHeight)
    view.layout(0, 0, 40, 40)
    val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))

    // The older, clamped amplitude, centred at 35, reaches from near the top to near the bottom.
    assertEquals(Color.RED, bitmap.getPixel(35, 4))
    assertEquals(Color.RED, bitmap.getPixel(35, 36))
    // The newest, silent amplitude at the right edge is a short bar around the middle: drawn at y
    // 20, clear at y 10.
    assertEquals(Color.RED, bitmap.getPixel(39, 20))
    assertEquals(0, bitmap.getPixel(39, 10))
    // Only two amplitudes exist, so the next slot to the left, at 31, is empty.
    assertEquals(0, bitmap.getPixel(31, 20))
  }

  @Test
  fun onlyTheLatest200AmplitudesAreKept() {
    // This adds 201 values from 0 to 1. The first, 0, is dropped, so the oldest one kept is 1/200.
    for (i in 0..200) view.addAmplitude(i / 200f)
    assertEquals(200, view.amplitudes.size)
    assertEquals(1 / 200f, view.amplitudes.first, 0f)
  }
}
