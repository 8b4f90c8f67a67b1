/*
 * Checks that the group picker for a contact offers only ordinary groups that self administers and
 * that the contact has not joined. The test builds four groups in the local group database, each
 * meant to be excluded for a different reason except one. It then runs the view model's load
 * inside runBlocking and drains the main looper. Finally it compares the serialized addresses of
 * the listed recipients with the one expected group.
 */
package org.velreno.securesms.v2.scenes.group_selection_list

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.GroupUtil

@RunWith(RobolectricTestRunner::class)
class GroupSelectionListViewModelTest {

  @Test
  fun offersOnlyGroupsWeAdministerThatTheContactIsNotIn() {
    val app = RuntimeEnvironment.getApplication()
    val self = Address.fromSerialized(TestAccounts.registerApp(app))
    val contact = Address.fromSerialized(TestAccounts.newNumber())
    val groups = DatabaseFactory.getGroupDatabase(app)
    // Allocates a fresh id, encodes it as a channel or a plain group, and creates the group with
    // self in both lists; the remaining create arguments are passed as given.
    fun group(title: String, channel: Boolean = false) = GroupUtil.getEncodedIdChannelOrGroup(groups.allocateGroupId(), channel).also { id ->
      groups.create(id, title, listOf(self), listOf(self), null, null, null, true, 0, false)
    }
    // The only group the picker should return.
    val offered = group("Ours")
    // Self stays admin, but the contact joins the members, so the group is common to both and left
    // out.
    groups.updateAdminAndMembers(null, group("Shared"), listOf(self), listOf(self, contact))
    // Self administers this one, yet it is a channel, and the expected list leaves it out.
    group("Channel", channel = true)
    // The admin list now holds only the contact, so self no longer administers the group.
    groups.updateAdminAndMembers(null, group("Not admin"), listOf(contact), listOf(self))

    val viewModel = GroupSelectionListViewModel(app)
    runBlocking { viewModel.getSelfAdminNonCommonGroups(contact.serialize()) }
    // Runs the tasks queued on the main thread so the view model's result is set before the
    // LiveData is read.
    ShadowLooper.idleMainLooper()

    assertEquals(listOf(offered), viewModel.groupSelectionListItems.value!!.map { it.recipient.address.serialize() })
  }
}
