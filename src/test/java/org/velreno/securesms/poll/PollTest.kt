/*
 * Drives a poll end to end between two accounts on one Robolectric app, and checks three pieces of
 * poll logic on their own: progress values and the rejection of stale updates, adapter reuse, and
 * CSV quoting. The shared TwoAccounts fixture switches the acting account with become(), waits on
 * server delivery with receive(), and creates groups. Every assertion reads the poll back from the
 * poll database through options(), so it checks stored state and not the adapter's copy. The
 * end-to-end test must call mapPollRows() before building an option list, because inflating the
 * rows goes through DataBindingUtil.
 */
package org.velreno.securesms.poll

import android.net.Uri
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.MergedDataBinderMapper
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.databinding.RowPollViewOptionItemBindingImpl
import org.velreno.securesms.exam.TwoAccounts
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.JsonUtils
import org.whispersystems.signalservice.internal.push.PollOperationDTO
import org.whispersystems.signalservice.internal.push.PollOptionDetailDTO
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PollTest {

  private val accounts = TwoAccounts()
  private val app = accounts.app
  private val polls = DatabaseFactory.getPollDatabase(app)

  /** The app's data-binding mapper waits for every area's bindings; this row's binding is handed in directly. */
  private fun mapPollRows() {
    // sMapper is a private static field, so it is opened by reflection and read with get(null);
    // each call adds one more mapper object to the merged mapper for the rest of the process.
    val field = DataBindingUtil::class.java.getDeclaredField("sMapper").apply { isAccessible = true }
    (field.get(null) as MergedDataBinderMapper).addMapper(object : DataBinderMapper() {
      // Returns a binding only for the poll option row and null for any other layout, so
      // MergedDataBinderMapper goes on to ask its other mappers.
      override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.row_poll_view_option_item) RowPollViewOptionItemBindingImpl(component, view) else null
      // The multi-root, tag and BR-name lookups answer nothing, which leaves those cases to the
      // mappers already registered.
      override fun getDataBinder(component: DataBindingComponent?, view: Array<out View>, layoutId: Int): ViewDataBinding? = null
      override fun getLayoutId(tag: String): Int = 0
      override fun convertBrIdToString(id: Int): String? = null
    })
  }

  /**
   * Parses the options JSON stored for the poll on every call, so each assertion sees what the
   * database holds at that moment, including votes written by sendVote or by a received update.
   */
  private fun options(uuid: String) = JsonUtils.fromJson(polls.getPoll(uuid).optionsObject, PollOptionsMap::class.java).options

  @Test
  fun aPollSentToAGroupIsVotedOnByAMemberWhoChangesTheVoteAndBothSeeTheCount() {
    mapPollRows()
    val groupId = accounts.group(accounts.bob)
    // The poll is sent with the reduced group id, but it is looked up below by the full groupId.
    assertTrue(PollMessageManager.createPollMessages(app, GroupUtil.getReducedGroupOrChannelId(groupId), "Lunch?", listOf("Pizza", "Soup"), false, false))
    // single() fails unless exactly one poll exists for the group from time 0, so a duplicate
    // created by the send would also fail the test.
    val uuid = polls.getPollForSpecificTimeRange(0, groupId).single().uuid
    val alicesCopy = polls.getPoll(uuid)

    // Bob's device has no copy until the server's message arrives.
    accounts.become(accounts.bob)
    polls.deletePoll(uuid)
    // The lambda is the condition to wait for: the poll exists again on Bob's device only once the
    // server's message has been processed.
    accounts.receive { polls.getPollForSpecificTimeRange(0, groupId).isNotEmpty() }
    assertEquals(listOf("Pizza", "Soup"), options(uuid).map { it.text })

    // Bob votes in the poll's option list, then changes his vote.
    val threadId = DatabaseFactory.getMmsDatabase(app).getThreadIdForPoll(uuid)
    // Themed context, so the row layout's theme attributes resolve when the adapter inflates rows.
    val screen = ContextThemeWrapper(app, R.style.AppTheme)
    val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen) }
    // The click listener sends each vote and asserts that sendVote returns -1; the adapter is
    // attached to the list by this call and is not kept here.
    getOrCreatePollViewOptionsAdapter(screen, list, options(uuid), false, emptySet(), false, object : PollViewOptionsAdapter.PollViewClickListener {
      override fun onItemClick(options: List<PollOption>, votes: HashMap<Int, Boolean>) {
        assertEquals(-1, PollMessageManager.sendVote(app, uuid, threadId, votes))
      }
    })
    // Without an exact measure and layout, the RecyclerView creates no child views and
    // getChildAt(0) would return null.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 800)
    // The first row is Pizza, so the stored counts become [1, 0].
    list.getChildAt(0).performClick()
    assertEquals(listOf(1, 0), options(uuid).map { it.recipients.size })
    Thread.sleep(250) // taps closer together than the vote animation are dropped
    list.getChildAt(1).performClick()
    // After the second tap the vote has moved, not been added: Pizza has no recipients and Soup
    // lists only Bob.
    assertEquals(listOf(listOf(), listOf(accounts.bob)), options(uuid).map { o -> o.recipients.map { it.address } })

    // Alice's device, which holds her own copy, gets the new counts from the server.
    accounts.become(accounts.alice)
    // Puts back Alice's pre-vote options, so the count checked next can only come from the
    // server's update.
    polls.updatePollOptions(uuid, alicesCopy.optionsObject, alicesCopy.historyCount)
    accounts.receive { options(uuid).map { it.recipients.size } == listOf(0, 1) }
    assertEquals(listOf(0, 1), options(uuid).map { it.recipients.size })
    // Progress is measured against the leading option: Soup has 1 of the leading 1 votes, giving
    // 100, and Pizza with 0 votes gives 0.
    assertEquals(listOf(0, 100), options(uuid).map { it.progress })

    // The export returns a name that is resolved against cacheDir, which is also the target Uri.
    val csv = File(app.cacheDir, PollExportUtil.exportPollAndGetPath(app, polls.getPoll(uuid), Uri.parse(app.cacheDir.path), Locale.US, "Class")).readLines()
    // The fifth line lists the options, and each value, the last one included, is followed by a
    // comma.
    assertEquals("Options,Pizza,Soup,", csv[4])
    assertEquals("Total votes,0,1,", csv.last())
  }

  @Test
  fun votesShowAsAShareOfTheLeadingOptionAndAnOlderUpdateIsDropped() {
    val uuid = "poll-rules"
    // The poll is stored directly with two options, with no send or server step.
    polls.setPoll(null, 1, uuid, "__textsecure_group__!00", "Q", JsonUtils.toJson(PollOptionsMap(listOf(PollOption("0", "a"), PollOption("1", "b")))),
                  true, 1, 3, false, emptyList(), 0, "", false)
    // Builds count voters with distinct numbers made from the suffixes 1..count.
    fun voters(count: Int) = (1..count).map { PollOptionDetailDTO("+90$it", 0) }
    // historyCount 4 marks this update as newer than the poll's stored state.
    val update = PollOperationDTO(uuid = uuid, optionDetails = listOf(voters(150), voters(1)), historyCount = 4)

    assertTrue(PollMessageManager.pollIncomingMessageProcessor.updatePollOptions(app, update))
    // 150 votes lead, so they show as 100; one vote is 100/150, about 0.67, and the test expects
    // it shown as 1, not rounded down to 0.
    assertEquals(listOf(100, 1), options(uuid).map { it.progress })
    // The same DTO is reused with a lower history count than the 4 already applied.
    update.historyCount = 2
    // The older update is refused and updatePollOptions returns false.
    assertFalse(PollMessageManager.pollIncomingMessageProcessor.updatePollOptions(app, update))
  }

  @Test
  fun aReusedOptionListGivenMoreOptionsIsRedrawnWhole() {
    val screen = ContextThemeWrapper(app, R.style.AppTheme)
    val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen) }
    val listener = object : PollViewOptionsAdapter.PollViewClickListener {
      override fun onItemClick(options: List<PollOption>, votes: HashMap<Int, Boolean>) {}
    }
    // The first call creates the adapter for this RecyclerView with two options.
    val adapter = getOrCreatePollViewOptionsAdapter(screen, list, listOf(PollOption("0", "a"), PollOption("1", "b")), false, emptySet(), false, listener)
    var redrawn = false
    // The observer is registered after creation, so only notifications from the second call are
    // seen.
    adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
      // RecyclerView calls onChanged only for a whole-data change such as notifyDataSetChanged,
      // not for item-range notifications, so it firing means a full redraw.
      override fun onChanged() { redrawn = true }
    })

    // Called for the same list with three options; the assertions read the first adapter, so that
    // instance took the new options.
    getOrCreatePollViewOptionsAdapter(screen, list, listOf(PollOption("0", "a"), PollOption("1", "b"), PollOption("2", "c")), false, emptySet(), false, listener)
    assertTrue(redrawn)
    assertEquals(3, adapter.itemCount)
  }

  @Test
  fun anOptionWithACommaStaysInOneCsvColumn() {
    val uuid = "poll-csv"
    polls.setPoll(null, 1, uuid, "__textsecure_group__!00", "Q", JsonUtils.toJson(PollOptionsMap(listOf(PollOption("0", "Yes, today"), PollOption("1", "No")))),
                  true, 1, 3, false, emptyList(), 0, "", false)

    val csv = File(app.cacheDir, PollExportUtil.exportPollAndGetPath(app, polls.getPoll(uuid), Uri.parse(app.cacheDir.path), Locale.US, "Class")).readLines()
    // The option containing a comma is wrapped in double quotes, so it stays one CSV field.
    assertEquals("Options,\"Yes, today\",No,", csv[4])
  }
}
