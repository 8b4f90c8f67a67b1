/*
 * Checks how PTTListViewModel builds its channel rows from the server while one app database
 * stands in for two accounts' devices. In each test one account creates a channel with a second
 * account as member, and the test then switches to that member. It clears or seeds the local
 * channel table, sets up an activity, asks the view model to fetch the list and polls its LiveData
 * with waitFor. The tests cover a new channel appearing, a stale local channel being replaced, and
 * a speaking message naming the speaker in the channel's description.
 */
package org.velreno.securesms.ptt

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.ptt.PttTestAccounts.Companion.waitFor
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.model.PTTMember
import org.velreno.securesms.ptt.model.PTTSpeakingDTO
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor
import org.velreno.securesms.ptt.presentation.list.PTTListItem
import org.velreno.securesms.ptt.presentation.list.PTTListViewModel
import org.velreno.securesms.recipients.Recipient
import org.whispersystems.libsignal.util.guava.Optional

@RunWith(RobolectricTestRunner::class)
class PTTListViewModelTest {

  private val app = RuntimeEnvironment.getApplication()
  /**
   * PttTestAccounts keeps each number's identity key pair, so become can switch accounts and back
   * without losing either one's keys.
   */
  private val accounts = PttTestAccounts(app)

  @Test
  fun aChannelMadeByOneAccountShowsInTheListOfAMember() {
    val alice = PttTestAccounts.number()
    // The member's number is derived from the admin's, so both are new for each test yet differ.
    val bob = alice + "2"
    // Becoming the member first creates that account on the server before the admin names it as a
    // participant.
    accounts.become(bob)
    accounts.become(alice)
    // The CREATE update is sent while the admin is the current account, which is why the admin
    // ends up as the channel's only admin.
    PTTOutgoingMessageProcessor().processUpdateMessage(app, PTTActionType.CREATE, title = "Field team",
      participantsToBeAdded = hashMapOf(bob to PTTMember(bob, false, null)))

    // Bob's device starts without the channel (one app database stands for both devices); the
    // list learns of it from the server while one of the app's screens is shown.
    accounts.become(bob)
    DatabaseFactory.getPttChannelTable(app).deleteAllPTTChannels()
    Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup()
    val viewModel = PTTListViewModel()
    viewModel.fetchPttListInfo()

    // The wait needs only some channel row; the next line then requires exactly one.
    waitFor { viewModel.filteredChannelsLiveData.value.orEmpty().any { it is PTTListItem.ChannelItem } }
    val item = viewModel.filteredChannelsLiveData.value!!.filterIsInstance<PTTListItem.ChannelItem>().single().channel
    assertEquals("Field team", item.channel.title)
    // The description reads "0 / 2" before anyone speaks, the same baseline the speaking test
    // waits for.
    assertEquals("0 / 2", item.channelDesc)
    // The creator must be the only admin and the added account the only member.
    assertEquals(mutableListOf(alice), item.channel.admins)
    assertEquals(mutableListOf(bob), item.channel.members)
  }

  @Test
  fun aSyncWithAsManyChannelsButOtherIdsReplacesTheStaleChannel() {
    val alice = PttTestAccounts.number()
    val bob = alice + "2"
    makeChannel(alice, bob, "Field team")

    accounts.become(bob)
    DatabaseFactory.getPttChannelTable(app).deleteAllPTTChannels()
    // The local table now holds exactly one channel, with an id the server does not know, so the
    // count matches the server's while the ids differ.
    DatabaseFactory.getPttChannelTable(app).createPTTChannel("stale", "Old", "k", null, null)
    Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup()
    val viewModel = PTTListViewModel()
    viewModel.fetchPttListInfo()

    // Passing means the stale row was dropped instead of kept alongside the server's channel.
    waitFor { rows(viewModel).map { it.channel.title } == listOf("Field team") }
  }

  @Test
  fun aMemberWhoStartsSpeakingIsNamedInTheChannelsRow() {
    val alice = PttTestAccounts.number()
    val bob = alice + "2"
    makeChannel(alice, bob, "Field team")
    accounts.become(bob)
    Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup()
    val viewModel = PTTListViewModel()
    viewModel.fetchPttListInfo()
    // Waits for the baseline description before any speaker is announced, so the later change can
    // only come from the speaking message.
    waitFor { rows(viewModel).singleOrNull()?.channelDesc == "0 / 2" }

    val channelId = rows(viewModel).single().channel.channelId
    val speaker = Recipient.from(app, Address.fromSerialized(alice), false)
    // The speaker gets a system display name, which the row is expected to show.
    DatabaseFactory.getRecipientDatabase(app).setSystemDisplayName(speaker, "Alice")
    // The speaking message goes straight into the speaking-timer cache as if it came from the
    // admin, with the DTO flag set to true for a start of speech.
    PTTSpeakingTimerCache.getInstance().processSpeakingMessage(channelId, PTTSpeakingDTO(channelId, true), IncomingMessage(speaker, Optional.absent()))

    // The description keeps the count and appends the speaker's display name after two spaces.
    waitFor { rows(viewModel).single().channelDesc == "0 / 2  Alice konuşuyor.." }
  }

  /**
   * Uses the same order as the first test: the member is made first so the admin can add it.
   */
  private fun makeChannel(admin: String, member: String, title: String) {
    accounts.become(member)
    accounts.become(admin)
    PTTOutgoingMessageProcessor().processUpdateMessage(app, PTTActionType.CREATE, title = title,
      participantsToBeAdded = hashMapOf(member to PTTMember(member, false, null)))
  }

  /**
   * Keeps only channel rows, dropping other list item types; a null list value reads as empty.
   */
  private fun rows(viewModel: PTTListViewModel) =
    viewModel.filteredChannelsLiveData.value.orEmpty().filterIsInstance<PTTListItem.ChannelItem>().map { it.channel }
}
