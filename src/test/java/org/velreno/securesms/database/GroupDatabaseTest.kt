/*
 * Checks that changes written through the database reach Recipient objects obtained earlier. A
 * group's new member list must show on its live recipient, and a contact's latest system display
 * name must replace the earlier one.
 */
package org.velreno.securesms.database

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.recipients.Recipient

@RunWith(RobolectricTestRunner::class)
class GroupDatabaseTest {

  private val context = RuntimeEnvironment.getApplication()

  @Test
  fun aCreatedGroupsMemberChangeReachesItsLiveRecipient() {
    val groups = DatabaseFactory.getGroupDatabase(context)
    val groupId = "__textsecure_group__!0a0b0c"
    val alice = Address.fromSerialized("+905550000021")
    val bob = Address.fromSerialized("+905550000022")

    assertTrue(groups.isUnknownGroup(groupId))
    // The group id is unknown at first, and the group is then created with alice in both lists.
    groups.create(groupId, "Team", listOf(alice), listOf(alice), null, null, null, true, 0, false)
    // The recipient is fetched once and read again after the update, so the update has to reach
    // this same object.
    val live = Recipient.from(context, Address.fromSerialized(groupId), false)
    assertEquals(listOf(alice), live.participants.map { it.address })

    // The admin list stays alice while the members become alice and bob.
    groups.updateAdminAndMembers(null, groupId, listOf(alice), listOf(alice, bob))

    assertFalse(groups.isUnknownGroup(groupId))
    assertEquals(listOf(alice, bob), live.participants.map { it.address })
  }

  @Test
  fun aContactsRenamedSystemNameReachesItsLiveRecipient() {
    val recipients = DatabaseFactory.getRecipientDatabase(context)
    val carol = Recipient.from(context, Address.fromSerialized("+905550000023"), false)

    recipients.setSystemDisplayName(carol, "Carol")
    // The name is set twice to check that the second value replaces the first on the live
    // recipient instead of the first staying.
    recipients.setSystemDisplayName(carol, "Carol Ak")

    assertEquals("Carol Ak", carol.name)
  }
}
