/*
 * Checks that a time picker shown in a themed host activity is added under the tag "time", and
 * that after the activity is recreated the fragment manager no longer holds it. The listener
 * passed in is an empty object, so the test depends only on the fragment's lifecycle and not on
 * any picked value.
 */
package org.velreno.securesms.conversation.scheduledmessage

import android.os.Looper
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.backup.BackupSheetsTest

@RunWith(RobolectricTestRunner::class)
class TimePickerFragmentTest {

  @Test
  fun thePickerSurvivesARotationAndClosesWithoutItsListener() {
    // setup() takes the activity through its lifecycle to resumed, so its fragment manager accepts
    // show().
    val controller = Robolectric.buildActivity(BackupSheetsTest.ThemedHost::class.java).setup()
    TimePickerFragment("When?", 9, 30, listener = object : OnTimeSelected {
      override fun onTimeSelected(hourOfDay: Int, minute: Int) {}
      override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {}
    }, type = PickerType.TIME_PICKER).show(controller.get().supportFragmentManager, "time")
    // show() only posts the transaction, so the main looper is idled to run it before the tag
    // lookup.
    shadowOf(Looper.getMainLooper()).idle()
    assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("time"))

    controller.recreate()
    shadowOf(Looper.getMainLooper()).idle()
    // After recreation the restored picker is expected to close, so the tag lookup must find
    // nothing.
    assertNull(controller.get().supportFragmentManager.findFragmentByTag("time"))
  }
}
