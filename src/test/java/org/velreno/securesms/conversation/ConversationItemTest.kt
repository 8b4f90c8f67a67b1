/*
 * Exercises a group conversation's card rows (exam, tasks, polls) with TwoAccounts. Bob creates
 * the content, then alice's local copies are wiped so she gets it only from the server, and she
 * opens the group from the chat list. The test then taps poll options and a task's complete button
 * and checks stored voters through the poll database. It checks that renames, which reload the
 * list, keep each row's own content, and checks the poll update queued for Bob. Finally it opens
 * the exam's solve screen and, after shrinking the list, checks that recycled rows keep their
 * options and choice mode. The very tall screen qualifier lets every row lay out at once until the
 * list is shrunk.
 */
package org.velreno.securesms.conversation

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.exam.ExamContent
import org.velreno.securesms.exam.ExamMessageManager
import org.velreno.securesms.exam.ExamOption
import org.velreno.securesms.exam.ExamQuestion
import org.velreno.securesms.exam.ExamSolveActivity
import org.velreno.securesms.exam.TwoAccounts
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.poll.PollMessageManager
import org.velreno.securesms.poll.PollOptionsMap
import org.velreno.securesms.poll.task.TaskCreateActivityViewModel
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.MainMenu.shown
import org.velreno.securesms.testing.MainMenu.texts
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.v2.scenes.conversation_list.presentation.ConversationListFragment
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.whispersystems.signalservice.internal.push.GroupPermission

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class ConversationItemTest {

  /**
   * Both accounts share one app, and become switches which one is current.
   */
  private val accounts = TwoAccounts()
  private val app = accounts.app
  private val polls = DatabaseFactory.getPollDatabase(app)

  /** AndroidViewModelFactory keeps the first Application it is given; this test's screens read this test's. */
  @Before
  fun forgetEarlierApplication() {
    // Clears the factory's private static instance through reflection, so the next screen builds
    // one for the current Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
  }

  /** The view with [id] that [view] shows (each row holds every kind of card, all but its own hidden). */
  private fun shown(view: View, id: Int): View? = when {
    view.id == id && view.isShown -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), id) }
    else -> null
  }

  /** The row of [messages] that shows [text]. */
  private fun row(messages: RecyclerView, text: String): View = (0 until messages.childCount).map { messages.getChildAt(it) }.first { text in texts(it) }

  /**
   * Reads a poll's stored options JSON and returns, for each option in order, the addresses that
   * chose it. Tasks are kept in this database too, and a task's single option lists who completed
   * it.
   */
  private fun voters(uuid: String) = JsonUtils.fromJson(polls.getPoll(uuid).optionsObject, PollOptionsMap::class.java).options.map { o -> o.recipients.map { it.address } }

  @Test
  fun anExamTasksPollsAndRenameShowInTheGroupsConversationAndTheirTapsSolveVoteAndCompleteAfterItReloads() {
    val groupId = accounts.group(accounts.bob)

    // Bob sends the group an exam, a poll, a poll of many choices and two tasks for Alice.
    accounts.become(accounts.bob)
    // The correct answer is given by option index: 1, "Paris".
    val question = ExamQuestion(0, "The capital of France?", listOf(ExamOption(0, "Rome"), ExamOption(1, "Paris")), listOf(1))
    ExamMessageManager.createExam(app, groupId, false, ExamContent("Capitals", listOf(question)), null)
    PollMessageManager.createPollMessages(app, GroupUtil.getReducedGroupOrChannelId(groupId), "Lunch?", listOf("Pizza", "Soup"), false, false)
    // This poll passes true where the lunch poll passes false, and later taps show it keeps
    // several choices while the lunch poll moves the one vote.
    PollMessageManager.createPollMessages(app, GroupUtil.getReducedGroupOrChannelId(groupId), "Which days?", listOf("Mon", "Tue", "Thu"), true, false)
    for (title in listOf("Write the report", "Book the room")) {
      val taskModel = TaskCreateActivityViewModel(RuntimeEnvironment.getApplication())
      taskModel.createTask(app, Address.fromSerialized(groupId), title, "", listOf(accounts.alice), 0, false)
      // Waits for the view model to post its result before the next task is made.
      accounts.waitUntil { taskModel.returnMessageToView.value != null }
    }

    // Alice's device has none of Bob's copies until the server's messages arrive; she renames the group.
    val threads = DatabaseFactory.getThreadDatabase(app)
    // Deleting bob's thread, exams and polls from the shared app leaves alice only what the server
    // delivers.
    threads.deleteConversations(listOf(threads.getThreadIdFor(Recipient.from(app, Address.fromSerialized(groupId), false))), true, false)
    DatabaseFactory.getExamDatabase(app).getExamForSpecificTimeRange(0, groupId).forEach { DatabaseFactory.getExamDatabase(app).deleteExam(it.uuid) }
    polls.deletePoll(polls.getPollForSpecificTimeRange(0, groupId).map { it.uuid })
    accounts.become(accounts.alice)
    // Four entries in the poll database: two polls and two tasks.
    accounts.receive { DatabaseFactory.getExamDatabase(app).getExamForSpecificTimeRange(0, groupId).isNotEmpty() && polls.getPollForSpecificTimeRange(0, groupId).size == 4 }
    val uuid = polls.getPollForSpecificTimeRange(0, groupId).associate { it.question to it.uuid }
    val (task, poll, days) = listOf(uuid.getValue("Write the report"), uuid.getValue("Lunch?"), uuid.getValue("Which days?"))
    // The rename adds a group-update record, and the chat list waits for its new title.
    GroupManagerV2.processOutgoingUpdateMessage(app, groupId, null, null, "Physics", null, GroupActionTypes.TITLE_UPDATE, "", GroupPermission(), false)

    // She opens the group from the chat list.
    val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    val chats = shown(main, ConversationListFragment::class.java).requireView().findViewById<RecyclerView>(R.id.conversations_list_recycler_view)
    // Waits until a chat row exists and the list shows the new title.
    accounts.waitUntil { chats.findViewById<View>(R.id.v2_row_conversation_list_item_main_layout) != null && "Physics" in texts(chats) }
    chats.findViewById<View>(R.id.v2_row_conversation_list_item_main_layout).performClick()
    val conversation = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    val messages = conversation.findViewById<RecyclerView>(R.id.conversation_list)
    // Six rows: the exam, two polls, two tasks and the rename record.
    accounts.waitUntil { messages.childCount == 6 && "Pizza" in texts(messages) }
    val shown = texts(messages)
    assertTrue(shown.toString(), shown.containsAll(listOf("Capitals", app.getString(R.string.ExamView__start), "Write the report",
                                                          app.getString(R.string.TaskView__complete), "Lunch?", "Pizza", "Soup",
                                                          app.getString(R.string.ThreadRecord_group_updated))))

    // Her vote and her completion go to the service and are stored; Bob is sent the poll's new votes.
    (shown(row(messages, "Lunch?"), R.id.conversation_item_poll_options) as RecyclerView).getChildAt(0).performClick()
    // Tapping the first lunch option puts alice on Pizza only.
    accounts.waitUntil { voters(poll) == listOf(listOf(accounts.alice), listOf()) }
    shown(row(messages, "Write the report"), R.id.task_view_complete_button)!!.performClick()
    // Completing the task records alice as the voter on its single option.
    accounts.waitUntil { voters(task) == listOf(listOf(accounts.alice)) }

    // Each reload of the open conversation leaves every row with its own message's poll or task.
    (shown(row(messages, "Which days?"), R.id.conversation_item_poll_options) as RecyclerView).getChildAt(0).performClick()
    accounts.waitUntil { voters(days) == listOf(listOf(accounts.alice), listOf(), listOf()) }
    Thread.sleep(250) // the options' list takes no tap within 200 ms of its last one
    (shown(row(messages, "Which days?"), R.id.conversation_item_poll_options) as RecyclerView).getChildAt(1).performClick()
    // The many-choice poll keeps Mon while adding Tue.
    accounts.waitUntil { voters(days) == listOf(listOf(accounts.alice), listOf(accounts.alice), listOf()) }
    // A second rename adds a seventh row and reloads the open list.
    GroupManagerV2.processOutgoingUpdateMessage(app, groupId, null, null, "Chemistry", null, GroupActionTypes.TITLE_UPDATE, "", GroupPermission(), false)
    accounts.waitUntil { messages.childCount == 7 }
    val untouched = texts(row(messages, "Book the room"))
    // The untouched task still shows 0 of 1 done and its complete button, not the other task's
    // completed state.
    assertTrue(untouched.toString(), untouched.containsAll(listOf("0/1", app.getString(R.string.TaskView__complete))))
    (shown(row(messages, "Lunch?"), R.id.conversation_item_poll_options) as RecyclerView).getChildAt(1).performClick()
    // In the single-choice poll, tapping Soup moves her vote off Pizza.
    accounts.waitUntil { voters(poll) == listOf(listOf(), listOf(accounts.alice)) }
    accounts.become(accounts.bob)
    // first takes the earliest queued update for this poll, which still holds the Pizza vote and
    // not the later Soup one.
    val votes = accounts.server.pending(accounts.server.account(accounts.bob)!!, 1).filter { it.isPollUpdateMessage }.mapNotNull { PollMessageManager.getPollMessage(it) }.first { it.uuid == poll }
    assertEquals(listOf(listOf(accounts.alice), listOf()), votes.optionDetails.map { o -> o.map { it.address } })

    // The exam's card starts its solve screen.
    accounts.become(accounts.alice)
    // The exam card's button asks for confirmation in an AlertDialog, and its positive button goes
    // on to the solve screen.
    shown(messages, R.id.exam_view_action_button)!!.performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    accounts.idle()
    assertEquals(ExamSolveActivity::class.java.name, shadowOf(conversation).nextStartedActivity.component!!.className)

    // On a phone-sized screen rows are reused as the list scrolls: a poll row scrolled away and back keeps its own options and choice mode.
    messages.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120)
    // Scrolls 60 steps up and then 60 steps down, 40 px each, idling after each step so recycled
    // rows are rebound.
    for (dy in listOf(-40, 40)) repeat(60) { messages.scrollBy(0, dy); accounts.idle() }
    fun options(question: String): RecyclerView {
      // Scrolls up 40 px at a time, at most 60 times, until a row showing [question] is laid out.
      repeat(60) { if ((0 until messages.childCount).none { question in texts(messages.getChildAt(it)) }) { messages.scrollBy(0, -40); accounts.idle() } }
      return shown(row(messages, question), R.id.conversation_item_poll_options) as RecyclerView
    }
    // Each option shows its label followed by its vote count.
    assertEquals(listOf("Mon", "1", "Tue", "1", "Thu", "0"), texts(options("Which days?")))
    // Taps the third option, Thu, which is added beside the earlier two choices.
    options("Which days?").getChildAt(2).performClick()
    accounts.waitUntil { voters(days) == listOf(listOf(accounts.alice), listOf(accounts.alice), listOf(accounts.alice)) }
    // After scrolling, the lunch poll still shows the earlier Soup vote.
    assertEquals(listOf("Pizza", "0", "Soup", "1"), texts(options("Lunch?")))
    Thread.sleep(250)
    // Tapping Pizza moves the vote back, so the recycled row has kept single-choice mode.
    options("Lunch?").getChildAt(0).performClick()
    accounts.waitUntil { voters(poll) == listOf(listOf(accounts.alice), listOf()) }
  }
}
