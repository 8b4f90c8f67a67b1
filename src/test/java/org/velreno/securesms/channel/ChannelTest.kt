/*
 * Two accounts, alice and bob, take turns on one app through TestAccounts.become. Alice makes a
 * channel from the main screen's new chat list and posts in it. The channel's local data is then
 * deleted so the app stands in for bob's own device, and bob fetches his messages and opens the
 * channel. The test checks bob's stored title, members and admin, and that the conversation shows
 * the post beside one creation record.
 */
package org.velreno.securesms.channel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.NewGroupActivity
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.PushNotificationReceiveJob
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.testing.TestAccounts.waitFor
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope

@RunWith(RobolectricTestRunner::class)
class ChannelTest {

  private val app = RuntimeEnvironment.getApplication()
  private val alice = TestAccounts.newNumber()
  /**
   * bob's number is alice's with a digit appended, so each test instance gets two new numbers.
   */
  private val bob = alice + "7"

  /** AndroidViewModelFactory keeps the first Application it is given; this test's screens read this test's. */
  @Before
  fun forgetEarlierApplication() {
    // Clears the factory's private static instance through reflection, so the next screen builds
    // one for the current Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
  }

  /**
   * Same depth-first walk as used elsewhere, but it returns each message body's text.
   */
  private fun bodies(activity: Activity): List<String> {
    fun walk(view: View): List<String> = when {
      view is TextView && view.id == R.id.conversation_item_body -> listOf(view.text.toString())
      view is ViewGroup -> (0 until view.childCount).flatMap { walk(view.getChildAt(it)) }
      else -> emptyList()
    }
    return walk(activity.findViewById(R.id.conversation_list))
  }

  /**
   * The envelopes the server holds for bob's device 1.
   */
  private fun bobsQueue() = TestAccounts.server(app).let { it.pending(it.account(bob)!!, 1) }

  /**
   * Depth-first search for the first TextView whose whole text equals [text].
   */
  private fun find(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
    else -> null
  }

  /** Alice makes a channel with Bob from the main screen's new chat list (its channel row) and posts [text] in its conversation; the channel's id. */
  private fun aliceMakesAChannelAndPosts(text: String): String {
    // bob is made current once before alice, so alice is the current account from here until the
    // post is queued.
    TestAccounts.become(app, bob)
    TestAccounts.become(app, alice)
    val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    waitFor { main.findViewById<View>(R.id.new_conversation_fab) }.performClick()
    (waitFor { find(main.window.decorView, app.getString(R.string.NewChatFragment__create_channel)) }.parent as View).performClick()
    // The recorded intent gets bob as the member to create with before NewGroupActivity is built
    // from it.
    val intent = waitFor { shadowOf(main).nextStartedActivity }.putStringArrayListExtra("group_create_with", arrayListOf(bob))
    val create = Robolectric.buildActivity(NewGroupActivity::class.java, intent).setup().get()
    create.findViewById<EditText>(R.id.new_group_title).setText("Notices")
    create.findViewById<Button>(R.id.new_group_create).performClick()
    // Creating the channel starts its conversation, and the intent recorded for that is what the
    // next screen is built from.
    val opened = waitFor { shadowOf(create).nextStartedActivity }

    val conversation = Robolectric.buildActivity(ConversationActivity::class.java, opened).setup().get()
    val channel = conversation.recipient.address
    assertTrue(channel.isChannel)
    conversation.findViewById<EditText>(R.id.embedded_text_editor).setText(text)
    conversation.findViewById<Button>(R.id.send_button).performClick()
    // Waits until the post is queued for bob's device as a CHANNEL_MESSAGE envelope.
    waitFor { bobsQueue().firstOrNull { it.type == SignalServiceEnvelope.CHANNEL_MESSAGE } }

    // Bob's device is another one: what Alice's holds of the channel is not there.
    ChannelManager.deleteChannelForLocal(channel.serialize())
    return channel.serialize()
  }

  /** Bob's device is told of new messages, receives them, and opens the channel's conversation. */
  private fun bobOpens(channel: String): Activity {
    TestAccounts.become(app, bob)
    TextSecurePreferences.setPushRegistered(app, true)
    // The job makes bob's device fetch the envelopes queued for it.
    ApplicationDependencies.getJobManager().add(PushNotificationReceiveJob())
    val address = Address.fromSerialized(channel)
    // The thread id can exist before the post is stored, so the wait also requires the post in
    // that thread's first ten messages.
    val threadId = waitFor {
      DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(address).takeIf {
        it > 0 && DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(it, 0, 10).any { m -> m.body == "Drill at nine" }
      }
    }
    return Robolectric.buildActivity(ConversationActivity::class.java,
      Intent(app, ConversationActivity::class.java).putExtra("address", address).putExtra("thread_id", threadId)).setup().get()
  }

  @Test
  fun aChannelMadeByOneAccountShowsForItsMemberWithWhatWasPostedInIt() {
    val channel = aliceMakesAChannelAndPosts("Drill at nine")

    val conversation = bobOpens(channel)

    val group = DatabaseFactory.getGroupDatabase(app).getGroup(channel).get()
    assertEquals("Notices", group.title)
    assertTrue(group.members.contains(Address.fromSerialized(bob)))
    // Only alice, who created the channel, is an admin.
    assertEquals(listOf(Address.fromSerialized(alice)), group.admins)
    // The post is decrypted before the channel's creation is stored: ChannelErrorManager finds the
    // channel unknown and fetches it, and then ignores the creation as one already made here, so
    // the thread holds one creation record and the post.
    val shown = waitFor { bodies(conversation).takeIf { "Drill at nine" in it } }
    // Two bodies: the creation record and the post. The list goes in the failure message.
    assertEquals(shown.toString(), 2, shown.size)
  }
}
