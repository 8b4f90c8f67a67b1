package org.velreno.securesms.poll.task

import android.view.ContextThemeWrapper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.exam.TwoAccounts
import org.velreno.securesms.poll.PollMessageManager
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
    val assignees = TaskAssigneeAdapter(members.reversed(), accounts.alice)
    assertEquals(accounts.alice, assignees.members.first().address.serialize())
    val screen = ContextThemeWrapper(app, R.style.AppTheme)
    val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen); adapter = assignees }
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 800)
    list.getChildAt(1).performClick()
    assertEquals(listOf(accounts.bob), assignees.getSelectedAddresses())

    val model = TaskCreateActivityViewModel(RuntimeEnvironment.getApplication())
    model.createTask(app, Address.fromSerialized(groupId), " Write the report ", "Two pages", assignees.getSelectedAddresses(), 0, false)
    accounts.waitUntil { model.returnMessageToView.value != null }
    assertEquals("SUCCESS", model.returnMessageToView.value)

    // Bob's device has no copy until the server's message arrives.
    val uuid = polls.getTasksForAddress(groupId).single().poll.uuid
    accounts.become(accounts.bob)
    polls.deletePoll(uuid)
    accounts.received().filter { it.isPollUpdateMessage }.forEach { PollMessageManager.handlePollUpdateMessages(app, it) }

    val task = polls.getTasksForAddress(groupId).single()
    assertTrue(task.poll.isTask)
    assertEquals("Write the report", task.poll.question)
    assertEquals("Two pages", task.poll.description)
    assertEquals(listOf(accounts.bob), task.poll.assignedAddresses)
    assertEquals(accounts.alice, task.senderAddress)
  }
}
