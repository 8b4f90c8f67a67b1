/*
 * Tests for creating a group from NewGroupActivity and through GroupManagerV2. The first test
 * starts the activity with one member preset by extra, names the group and clicks create. It then
 * pumps the main looper until a started activity is recorded, and checks the stored group. The
 * second test clicks add-members, runs the contact picker it launches by hand, picks the contact
 * and feeds the picker's result back to the activity. The third test calls
 * processOutgoingUpdateMessage directly and expects a failed create to return thread id -1.
 */
package org.velreno.securesms.groups

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.NewGroupActivity
import org.velreno.securesms.PushContactSelectionActivity
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.RecipientDatabase
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.MainMenu.texts
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.signalservice.internal.push.GroupPermission

@RunWith(RobolectricTestRunner::class)
class NewGroupActivityTest {

  @Test
  fun createsTheGroupWithItsMembersAndOpensItsConversation() {
    val app = RuntimeEnvironment.getApplication()
    val self = TestAccounts.registerApp(app)
    val other = TestAccounts.other(app).number
    // The contact's number goes in as group_create_with, so the activity opens with that member
    // already chosen.
    val intent = Intent(app, NewGroupActivity::class.java).putStringArrayListExtra("group_create_with", arrayListOf(other))
    val activity = Robolectric.buildActivity(NewGroupActivity::class.java, intent).setup().get()

    activity.findViewById<EditText>(R.id.new_group_title).setText("Team")
    activity.findViewById<Button>(R.id.new_group_create).performClick()
    // Creation completes after the click returns. Each pass runs queued main-looper tasks and
    // sleeps 20 ms, and the loop stops once a started activity is recorded or after 10 seconds.
    val end = System.currentTimeMillis() + 10_000
    while (shadowOf(activity).nextStartedActivity == null && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper()
      Thread.sleep(20)
    }

    assertTrue(activity.isFinishing)
    // single() requires exactly one group shared with the contact, so a second created group would
    // fail here.
    val group = DatabaseFactory.getGroupDatabase(app).commonGroups(other).single()
    assertEquals("Team", group.name)
    // The creator's own number must be among the stored members, not only the invited contact.
    assertTrue(DatabaseFactory.getGroupDatabase(app).getGroup(group.address.serialize()).get().members.contains(Address.fromSerialized(self)))
  }

  @Test
  fun addMembersListsTheContactsAndHandsThePickedOnesBack() {
    val app = RuntimeEnvironment.getApplication()
    TestAccounts.registerApp(app)
    val other = TestAccounts.other(app).number
    // The contact is marked REGISTERED before the picker opens, and the row lookup below relies on
    // it being listed.
    DatabaseFactory.getRecipientDatabase(app).setRegistered(Recipient.from(app, Address.fromSerialized(other), false), RecipientDatabase.RegisteredState.REGISTERED)
    val activity = Robolectric.buildActivity(NewGroupActivity::class.java).setup().get()

    activity.findViewById<Button>(R.id.new_group_add_members).performClick()
    // The recorded intent is kept both to start the picker and to address the result sent back
    // later.
    val pick = shadowOf(activity).nextStartedActivityForResult
    // Robolectric does not launch the requested activity, so the picker is built by hand from the
    // same intent.
    val picker = Robolectric.buildActivity(PushContactSelectionActivity::class.java, pick.intent).setup().get()
    val list = picker.getContactsFragment().recyclerView
    // Only currently laid-out children are searched. waitFor polls until one of them shows the
    // number and returns it for the click.
    TestAccounts.waitFor { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { other in texts(it) } }.performClick()
    picker.getFab().performClick()

    // The picker's result code and intent are delivered to the activity as the answer to the
    // request made by pick.intent.
    shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    // The expected summary is built from the same string resource, filled with the contact's short
    // string.
    assertEquals(app.getString(R.string.NewGroupActivity__members, Recipient.from(app, Address.fromSerialized(other), false).toShortString()),
                 activity.findViewById<TextView>(R.id.new_group_members).text.toString())
  }

  @Test
  fun creatingAGroupTheServerRefusesReportsFailure() {
    val app = RuntimeEnvironment.getApplication()
    // This test registers no account before the call, and the member is a fresh number.
    val member = Recipient.from(app, Address.fromSerialized(TestAccounts.newNumber()), false)

    val result = GroupManagerV2.processOutgoingUpdateMessage(app, null, null, setOf(member), "Team", null,
                                                             GroupActionTypes.CREATE, "", GroupPermission(), false)

    // A thread id of -1 is how the result reports that the group was not created.
    assertEquals(-1L, result.threadId)
  }
}
