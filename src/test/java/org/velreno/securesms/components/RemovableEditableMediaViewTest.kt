/*
 * Builds RemovableEditableMediaView with two children by hand. It checks that display() shows only
 * the given child, with the remove button over that child's top-right corner, and that
 * display(null) hides the button.
 */
package org.velreno.securesms.components

import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemovableEditableMediaViewTest {

  @Test
  fun eachShownMediaGetsTheRemoveButtonAboveItAndNoneHidesIt() {
    val app = RuntimeEnvironment.getApplication()
    val view = RemovableEditableMediaView(app, null)
    val image = ImageView(app)
    val video = ImageView(app)
    view.addView(image)
    view.addView(video)
    view.onFinishInflate()  // as inflating its layout does, after the children
    // The button is added after the existing children, so it is drawn last, above them.
    assertEquals(view.remove, view.getChildAt(2))
    var removed = false
    view.setRemoveClickListener { removed = true }

    // Showing a child makes the button visible and pads the child's top and right to leave room
    // for it.
    view.display(image)
    assertEquals(View.VISIBLE, view.remove.visibility)
    assertEquals(12, image.paddingTop)   // half the 24 px button
    assertEquals(12, image.paddingRight)

    view.display(video)
    // Showing another child hides the previous one.
    assertEquals(View.GONE, image.visibility)
    assertEquals(View.VISIBLE, video.visibility)
    // The listener set before any display call still receives the button's click.
    view.remove.performClick()
    assertTrue(removed)

    view.display(null)
    assertEquals(View.GONE, view.remove.visibility)
  }
}
