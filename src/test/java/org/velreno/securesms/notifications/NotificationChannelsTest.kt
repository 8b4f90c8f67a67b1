/*
 * Checks that changing message vibration replaces the messages channel with a new one and carries
 * over an LED colour set before the change.
 */
package org.velreno.securesms.notifications

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationChannelsTest {

  @Test
  fun changingVibrationReplacesTheMessagesChannelAndKeepsTheOtherSettings() {
    val context = RuntimeEnvironment.getApplication()
    val manager = context.getSystemService(NotificationManager::class.java)!!
    val before = NotificationChannels.getMessagesChannel(context)
    // Vibration starts enabled.
    assertTrue(NotificationChannels.getMessageVibrate(context))

    // The colour is set first so the test can see it survive the channel swap.
    NotificationChannels.updateMessagesLedColor(context, "red")
    NotificationChannels.updateMessageVibrate(context, false)

    val after = NotificationChannels.getMessagesChannel(context)
    assertNotEquals(before, after)
    // The old channel is removed from the manager, not merely left unused.
    assertNull(manager.getNotificationChannel(before))
    assertFalse(NotificationChannels.getMessageVibrate(context))
    // "red" becomes opaque red, 0xFFFF0000.
    assertEquals(0xFFFF0000.toInt(), manager.getNotificationChannel(after)!!.lightColor)
  }
}
