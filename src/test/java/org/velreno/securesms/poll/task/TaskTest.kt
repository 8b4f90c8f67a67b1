/*
 * Checks task creation and display across two accounts in a group. The first test picks an
 * assignee in TaskAssigneeAdapter, creates the task through TaskCreateActivityViewModel, deletes
 * Bob's copy, and waits for the server's message to bring the task back with its title,
 * description, assignees and sender. The second test creates a task, lists it with
 * TaskListAdapter, follows the card's click to the started intent, and launches TaskDetailActivity
 * from that intent to read the completion summary. Each step that runs in the background is
 * followed by waitUntil or receive from TwoAccounts before anything is asserted.
 */
package org.velreno.securesms.poll.task

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.exam.TwoAccounts
import org.velreno.securesms.recipients.Recipient

@RunWith(RobolectricTestRunner::class)
class TaskTest {

  private val accounts = TwoAccounts()
  private val app = accounts.app
  private val polls = DatabaseFactory.getPollDatabase(app)

  @Test
  fun aTaskAssignedToAMemberReachesThemWithItsAssignees() {
    val groupId = accounts.group(accounts.bob)

    // The creator picks Bob among the group's members; they are listed with the creator first.
    val members = Recipient.from(app, Address.fromSerialized(groupId), false).participants
    // The members are passed in reverse order, yet the adapter still puts the creator, Alice,
    // first.
    val assignees = TaskAssigneeAdapter(members.reversed(), accounts.alice)
    assertEquals(accounts.alice, assignees.members.first().address.serialize())
    val screen = ContextThemeWrapper(app, R.style.AppTheme)
    // The list is measured and laid out below so that its rows exist and can be clicked.
    val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen); adapter = assignees }
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 800)
    // Alice is at index 0, so the row at index 1 is Bob's.
    list.getChildAt(1).performClick()
    assertEquals(listOf(accounts.bob), assignees.getSelectedAddresses())

    val model = TaskCreateActivityViewModel(RuntimeEnvironment.getApplication())
    model.createTask(app, Address.fromSerialized(groupId), " Write the report ", "Two pages", assignees.getSelectedAddresses(), 0, false)
    // createTask works in the background, so the test waits until the view model posts a result.
    accounts.waitUntil { model.returnMessageToView.value != null }
    assertEquals("SUCCESS", model.returnMessageToView.value)

    // Bob's device has no copy until the server's message arrives.
    val uuid = polls.getTasksForAddress(groupId).single().poll.uuid
    accounts.become(accounts.bob)
    // Deleting Bob's local copy means the checks that follow can only pass once the server's
    // message is processed.
    polls.deletePoll(uuid)
    accounts.receive { polls.getTasksForAddress(groupId).isNotEmpty() }

    val task = polls.getTasksForAddress(groupId).single()
    assertTrue(task.poll.isTask)
    assertEquals("Write the report", task.poll.question)
    assertEquals("Two pages", task.poll.description)
    // Only Bob is assigned, as picked in the adapter, and Alice is recorded as the sender.
    assertEquals(listOf(accounts.bob), task.poll.assignedAddresses)
    assertEquals(accounts.alice, task.senderAddress)
  }

  @Test
  fun aTaskInTheListOpensItsDetailWithTheAssigneeStillToComplete() {
    val groupId = accounts.group(accounts.bob)
    val model = TaskCreateActivityViewModel(RuntimeEnvironment.getApplication())
    // The task is created with an empty description and Bob as the only assignee.
    model.createTask(app, Address.fromSerialized(groupId), "Water the plants", "", listOf(accounts.bob), 0, false)
    accounts.waitUntil { model.returnMessageToView.value != null }

    // A real, set-up Activity is used because the card's click starts an activity, and
    // shadowOf(screen) can only report a started intent from an Activity.
    val screen = Robolectric.buildActivity(android.app.Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
    val tasks = TaskListAdapter(screen, polls.getTasksForAddress(groupId), java.util.Locale.US, -1, {}, {})
    val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen); adapter = tasks }
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 800)
    val row = list.getChildAt(0)
    // The app is acting as Alice, who created the task, so the sender row shows the "you" string,
    // not a number.
    assertEquals(app.getString(R.string.TaskListActivity__you), row.findViewById<TextView>(R.id.row_task_list_sender).text.toString())
    assertEquals("Water the plants", row.findViewById<TextView>(R.id.task_view_title).text.toString())

    // The card's completion bar opens the task's detail screen.
    row.findViewById<View>(R.id.task_view_completion_bar).performClick()
    // nextStartedActivity returns the intent the click fired, and that intent is used to launch
    // the detail screen.
    val opened = shadowOf(screen).nextStartedActivity
    val detail = Robolectric.buildActivity(TaskDetailActivity::class.java, opened).setup().get()
    // The detail screen fills its title after loading, so the test waits for non-empty text before
    // asserting.
    accounts.waitUntil { detail.findViewById<TextView>(R.id.task_detail_title).text.isNotEmpty() }
    assertEquals("Water the plants", detail.findViewById<TextView>(R.id.task_detail_title).text.toString())
    // The summary shows 0 completed out of 1 assignee, because Bob has not completed the task.
    assertEquals(app.getString(R.string.TaskView__completed_summary, 0, 1), detail.findViewById<TextView>(R.id.task_detail_ratio).text.toString())
  }
}
