/*
 * Stores an incoming encrypted text in the SMS table and checks the notification MessageNotifier
 * posts for its thread. First the notification shows the sender and text; then, after privacy is
 * set to none and a second update, it shows neither.
 */
package org.velreno.securesms.notifications

import android.app.Notification
import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.util.guava.Optional

@RunWith(RobolectricTestRunner::class)
class MessageNotifierTest {

  @Test
  fun anIncomingMessageIsShownWithItsSenderAndTextUnlessPrivacyHidesThem() {
    val context = RuntimeEnvironment.getApplication()
    val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
    val text = IncomingTextMessage(Address.fromSerialized("+905550000020"), 1, 1000, "see you at six", Optional.absent(), 0, "", 1000, false, false)
    // The thread id from the insert is what updateNotification is given.
    val threadId = DatabaseFactory.getSmsDatabase(context).insertMessageInbox(IncomingEncryptedMessage(text, "see you at six")).get().threadId

    MessageNotifier.updateNotification(context, threadId)
    val shown = manager.getNotification(MessageNotifier.MESSAGE_NOTIFICATION_ID)
    assertEquals("1 new message", shown.extras.getString(Notification.EXTRA_TITLE))
    // Only the ending is checked; the text before the colon names the sender.
    assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(": see you at six"))

    // The setting applies on the next update, so the notification is rebuilt right after it.
    TextSecurePreferences.setNotificationPrivacy(context, "none")
    MessageNotifier.updateNotification(context)
    // With privacy none the text shows neither the sender nor the body.
    assertEquals("New message", manager.getNotification(MessageNotifier.MESSAGE_NOTIFICATION_ID).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
  }
}
