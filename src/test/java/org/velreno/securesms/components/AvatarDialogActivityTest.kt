/*
 * Stores a named contact, taps an AvatarImageView to get the AvatarDialogActivity intent, then
 * follows the dialog's message and info buttons and checks what each one starts. Robolectric
 * records started activities without running them, so each next screen is built from its recorded
 * intent.
 */
package org.velreno.securesms.components

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.RecipientPreferenceActivity
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts

@RunWith(RobolectricTestRunner::class)
class AvatarDialogActivityTest {

  @Test
  fun aTappedAvatarOpensTheDialogWithTheNameAndItsButtonsOpenTheConversationAndTheInfo() {
    val app = RuntimeEnvironment.getApplication()
    TestAccounts.registerApp(app)
    val address = Address.fromSerialized("+905550000051")
    // The bulk operator writes the contact info only when finish is called. The nulls leave the
    // other fields unset.
    DatabaseFactory.getRecipientDatabase(app).getBulkOperator(false).apply {
      setContactInfo(address, "Ayşe", null, null, null, null, null, "ayse", null, null, false, null, null)
    }.finish(false)
    val recipient = Recipient.from(app, address, false)
    // The thread is made here so the message button's intent can be compared with its id.
    val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdFor(recipient)

    val avatar = AvatarImageView(app)
    // The true flag lets a tap on the avatar open the dialog.
    avatar.setAvatar(GlideApp.with(app), recipient, true)
    avatar.performClick()
    // Activities started through the application context are recorded on the application's shadow.
    val dialogIntent = shadowOf(app).nextStartedActivity
    assertEquals(AvatarDialogActivity::class.java.name, dialogIntent.component!!.className)

    val dialog = Robolectric.buildActivity(AvatarDialogActivity::class.java, dialogIntent).setup().get()
    assertEquals("Ayşe", dialog.findViewById<TextView>(R.id.avatar_header).text.toString())
    // For this saved contact the dialog shows call and hides add.
    assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.call).visibility)
    assertEquals(View.GONE, dialog.findViewById<View>(R.id.add).visibility)

    dialog.findViewById<View>(R.id.message).performClick()
    val conversation = shadowOf(dialog).nextStartedActivity
    assertEquals(ConversationActivity::class.java.name, conversation.component!!.className)
    // The message button carries the existing thread id. Without the extra, the -1 default would
    // fail the check.
    assertEquals(threadId, conversation.getLongExtra("thread_id", -1))

    dialog.findViewById<View>(R.id.info).performClick()
    // The info button's intent is built into RecipientPreferenceActivity, so its name and address
    // rows can be checked.
    val info = Robolectric.buildActivity(RecipientPreferenceActivity::class.java, shadowOf(dialog).nextStartedActivity).setup().get()
    assertEquals("Ayşe", info.findViewById<TextView>(R.id.conversation_info_name).text.toString())
    assertEquals("+905550000051", info.findViewById<TextView>(R.id.conversation_info_address).text.toString())
  }
}
