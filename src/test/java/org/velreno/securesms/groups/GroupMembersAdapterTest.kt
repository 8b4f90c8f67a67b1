/*
 * Checks the rows of `GroupMembersAdapter` for an admin. Two leading rows come before the member
 * rows, and the item count depends on the click count passed in. The test builds a group of the
 * local account plus twenty numbers and binds the first member row.
 */
package org.velreno.securesms.groups

import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.GroupUtil

@RunWith(RobolectricTestRunner::class)
class GroupMembersAdapterTest {

  @Test
  fun anAdminSeesTheAddRowAndYouThenPagedMembers() {
    val app = RuntimeEnvironment.getApplication()
    val self = Address.fromSerialized(TestAccounts.registerApp(app))
    // Twenty members, each with a distinct number made by appending its index.
    val members = (1..20).map { Address.fromSerialized(TestAccounts.newNumber() + it) }
    val groups = DatabaseFactory.getGroupDatabase(app)
    val groupId = GroupUtil.getEncodedIdChannelOrGroup(groups.allocateGroupId(), false)
    // `self` is passed in the admin list as well as among the members.
    groups.create(groupId, "Team", listOf(self), listOf(self) + members, null, null, null, true, 0, false)
    val group = Recipient.from(app, Address.fromSerialized(groupId), false)
    val recipients = members.map { Recipient.from(app, it, false) }
    // Only the click count varies between the adapters; all the other arguments are the same,
    // including the page value 5.
    fun adapter(clickCount: Int) = GroupMembersAdapter(app, null, GlideApp.with(app), group, recipients, true, false, 5, clickCount,
                                                       groups.getGroup(groupId).get())

    val first = adapter(0)
    assertEquals(listOf(0, 0, 1), (0..2).map { first.getItemViewType(it) })
    assertEquals(10, first.itemCount)
    // After one click every member is listed: 20 members plus the two leading rows, 22 in all.
    assertEquals(22, adapter(1).itemCount)

    val row = first.onCreateViewHolder(FrameLayout(app), 1)
    // Position 2 is the first row after the two leading rows, so it shows `recipients[0]`.
    first.onBindViewHolder(row, 2)
    assertEquals(recipients[0].toShortString(), (row.itemView as GroupMembersItem).name.text.toString())
  }
}
