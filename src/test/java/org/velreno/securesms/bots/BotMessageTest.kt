/*
 * Tests two bot paths against the test service from TestAccounts. In the first, a master bot
 * message pushed to the account is stored in its own thread under a "!master_bot!" address and
 * shown in the conversation. In the second, a registered bot's skill menu appears when its
 * conversation opens, and tapping a skill tag shows the tag and the bot's answer. Both tests read
 * message bodies by walking the view tree, and waitFor retries each check until it yields a value.
 */
package org.velreno.securesms.bots

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.testing.TestAccounts.waitFor
import org.velreno.securesms.util.DirectoryHelper
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.push.BotMessage
import org.whispersystems.signalservice.internal.push.BotSkillResponse
import org.whispersystems.signalservice.internal.push.BotTag

@RunWith(RobolectricTestRunner::class)
class BotMessageTest {

  private val app = RuntimeEnvironment.getApplication()

  /**
   * Collects every message-body TextView under the conversation list, depth first, so the list
   * follows view order. Hidden views are counted too.
   */
  private fun bodies(activity: Activity): List<TextView> {
    fun walk(view: View): List<TextView> = when {
      view is TextView && view.id == R.id.conversation_item_body -> listOf(view)
      view is ViewGroup -> (0 until view.childCount).flatMap { walk(view.getChildAt(it)) }
      else -> emptyList()
    }
    return walk(activity.findViewById(R.id.conversation_list))
  }

  /**
   * threadId stays -1 when the caller passes none, as the skills test does for a bot with no
   * thread yet.
   */
  private fun open(address: Address, threadId: Long = -1) = Robolectric.buildActivity(ConversationActivity::class.java,
    Intent(app, ConversationActivity::class.java).putExtra("address", address).putExtra("thread_id", threadId)).setup().get()

  @Test
  fun aMasterBotMessagePushedByTheServiceIsReceivedStoredAndShown() {
    val me = TestAccounts.registerApp(app)
    TextSecurePreferences.setPushRegistered(app, true)
    TestAccounts.server(app).services.pushBotMessage(me, BotMessage(uuid = "duty", botName = "Duty Bot", message = "Your leave is approved", messageType = 1))

    Robolectric.buildActivity(Activity::class.java).setup()

    // The master bot's address is the message's uuid after the "!master_bot!" prefix.
    val bot = Address.fromSerialized("!master_bot!duty")
    // waitFor retries until its block returns non-null, and takeIf turns a thread id of zero or
    // less (no thread yet) into null.
    val threadId = waitFor { DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(bot).takeIf { it > 0 } }
    val record = waitFor { DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).singleOrNull() }
    assertEquals("Your leave is approved", record.body)
    // The botName carried by the message becomes the recipient's name.
    assertEquals("Duty Bot", Recipient.from(app, bot, false).name)

    val conversation = open(bot, threadId)
    assertEquals("Your leave is approved", waitFor { bodies(conversation).singleOrNull() }.text.toString())
  }

  @Test
  fun aBotConversationOpensWithItsSkillsAndATappedSkillGetsTheBotsAnswer() {
    TestAccounts.registerApp(app)
    val bot = TestAccounts.newNumber()
    // The null key is the reply sent when the conversation opens. Every other key is a tag value,
    // answered when that tag is tapped.
    TestAccounts.server(app).services.registerBot(bot, mapOf(
      null to BotSkillResponse("How can I help?", listOf(BotTag("Weather", "weather"))),
      "weather" to BotSkillResponse("It is sunny", emptyList())), "Helper Bot")
    // Refreshes the local bot list, so the new number is known as a bot before its conversation
    // opens.
    DirectoryHelper.refreshBots(app)

    val conversation = open(Address.fromSerialized(bot))
    val skills = waitFor { bodies(conversation).singleOrNull() }
    // The menu is a single body: the greeting, a line break, then each tag's label.
    assertEquals("How can I help?\nWeather", skills.text.toString())

    val text = skills.text as Spanned
    // Each tag is one ClickableSpan over its label. single() also asserts there is exactly one.
    val tag = text.getSpans(0, text.length, ClickableSpan::class.java).single()
    assertEquals("Weather", text.subSequence(text.getSpanStart(tag), text.getSpanEnd(tag)).toString())
    tag.onClick(skills)

    // Tapping adds two bodies, the sent tag label and the answer, making three in all.
    val shown = waitFor { bodies(conversation).map { it.text.toString() }.takeIf { it.size == 3 } }
    assertTrue(shown.toString(), shown.containsAll(listOf("Weather", "It is sunny")))
    // The service outlives this test; other tests list its bots.
    TestAccounts.server(app).services.removeBot(bot)
  }
}
