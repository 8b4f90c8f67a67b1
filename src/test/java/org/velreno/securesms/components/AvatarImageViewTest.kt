/*
 * Checks that with quick contact on, tapping an AvatarImageView starts AvatarDialogActivity for
 * that recipient, and that with it off a tap does nothing.
 */
package org.velreno.securesms.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient

@RunWith(RobolectricTestRunner::class)
class AvatarImageViewTest {

  @Test
  fun quickContactOpensTheAvatarDialogOfTheRecipientAndCanBeTurnedOff() {
    val app = RuntimeEnvironment.getApplication()
    val recipient = Recipient.from(app, Address.fromSerialized("+905550001122"), false)
    val view = AvatarImageView(app)

    view.setAvatarWithSelfProfileImage(recipient, true)
    assertNotNull(view.drawable)
    view.performClick()

    val started = shadowOf(app).nextStartedActivity
    assertEquals("org.velreno.securesms.components.AvatarDialogActivity", started.component!!.className)
    // The recipient goes in the intent as its serialized address under "recipientId".
    assertEquals("+905550001122", started.getStringExtra("recipientId"))

    view.setAvatarWithSelfProfileImage(recipient, false)
    // performClick returns false when no click listener ran, so turning quick contact off removes
    // the listener.
    assertFalse(view.performClick())
  }
}
