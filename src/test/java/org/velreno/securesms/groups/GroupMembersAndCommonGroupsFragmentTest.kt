/*
 * Robolectric tests that open RecipientPreferenceActivity on a group id or on a contact's number
 * and drive the GroupMembersAndCommonGroupsFragment it hosts. The @Before hook clears the
 * process-wide view model factory, so each test's screens use that test's Application. open builds
 * the activity with the address as an extra, idles TwoAccounts so loading settles, and takes the
 * fragment from the container. rowName binds one adapter row into a fresh holder to read its name.
 * One test lists a group's members and promotes Bob to admin; the other counts a contact's common
 * groups and adds the contact to another group.
 */
package org.velreno.securesms.groups

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
import org.velreno.securesms.RecipientPreferenceActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.exam.TwoAccounts
import org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListFragment
import org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListViewModel

@RunWith(RobolectricTestRunner::class)
class GroupMembersAndCommonGroupsFragmentTest {

  /** AndroidViewModelFactory keeps the first Application it is given; this test's screen reads this test's. */
  @Before
  fun forgetEarlierApplication() {
    // Reflection is needed because the field is private. Passing null as the receiver writes the
    // static field, so the next factory lookup no longer returns the instance an earlier test
    // made.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
  }

  /**
   * The string is parsed by Address.fromSerialized into the recipient_address extra. setup() takes
   * the activity through create, start and resume, and idle() lets background loading settle
   * before the fragment is read. The cast throws if the container holds a different fragment.
   */
  private fun open(accounts: TwoAccounts, address: String): GroupMembersAndCommonGroupsFragment {
    val intent = Intent(accounts.app, RecipientPreferenceActivity::class.java).putExtra("recipient_address", Address.fromSerialized(address))
    val activity = Robolectric.buildActivity(RecipientPreferenceActivity::class.java, intent).setup().get()
    accounts.idle()
    return activity.supportFragmentManager.findFragmentById(R.id.recipient_preference_fragment_container) as GroupMembersAndCommonGroupsFragment
  }

  private fun rowName(list: RecyclerView, position: Int): String {
    // A new holder of the row's own view type is created instead of reading a laid-out child, so
    // rows that are off screen or not yet laid out can still be read.
    val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(position))
    @Suppress("UNCHECKED_CAST")
    (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
    // Each row read this way must contain a TextView with id name, or findViewById returns null
    // and the call throws.
    return holder.itemView.findViewById<TextView>(R.id.name).text.toString()
  }

  @Test
  fun aGroupWeMadeShowsItsMembersAndAMemberIsMadeAdminThroughTheGroupCode() {
    val accounts = TwoAccounts()
    val groupId = accounts.group(accounts.bob)
    // The group id is opened as the recipient, so the page shows the group's members rather than
    // common groups.
    val fragment = open(accounts, groupId)

    assertEquals("2 members", fragment.groupMembersText.text.toString())
    val list = fragment.recyclerView
    // Row 0 is the add action and row 1 is the own account, so Bob is at position 2.
    assertEquals(listOf("Add participants", "You", accounts.bob), (0..2).map { rowName(list, it) })

    // single() requires that the sorted member list holds exactly one entry here. Selecting it
    // fills groupMemberOptionsDialog, which is read next.
    fragment.onGroupMembersSelected(fragment.getSortedGroupMembersList(fragment.recipientAll).single())
    val options = fragment.groupMemberOptionsDialog.findViewById<ListView>(R.id.listView)!!
    // Titles are collected so that options are found by text rather than by a fixed position.
    val titles = (0 until options.adapter.count).map { (options.adapter.getItem(it) as GroupMembersOptionsDialogItem).title }
    assertTrue(titles.contains("Remove ${accounts.bob}"))
    // A row the list reuses for another option shows that option's title.
    val reused = options.adapter.getView(1, options.adapter.getView(0, null, options), options)
    assertEquals(titles[1], reused.findViewById<TextView>(R.id.option_title).text.toString())
    // indexOf gives -1 if the option is missing, and getView would then fail for that position.
    val makeAdmin = options.adapter.getView(titles.indexOf("Make group admin"), null, options)
    // The click goes to the row's option_linear_layout. The confirmation that appears is accepted
    // with its positive button.
    makeAdmin.findViewById<View>(R.id.option_linear_layout).performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    // The admin change lands later, so the stored group is polled until its admins include Bob's
    // address.
    accounts.waitUntil { DatabaseFactory.getGroupDatabase(accounts.app).getGroup(groupId).get().admins.contains(Address.fromSerialized(accounts.bob)) }
  }

  @Test
  fun aContactShowsTheGroupsInCommonAndIsAddedToAnotherOfOurGroups() {
    val accounts = TwoAccounts()
    // Bob belongs to the first group only, so the second group is the one that should be offered
    // for adding.
    accounts.group(accounts.bob)
    val other = accounts.group()
    // Opening Bob's number rather than a group id makes the page list the groups in common.
    val fragment = open(accounts, accounts.bob)

    assertEquals("1", fragment.numberText.text.toString())
    assertEquals("Class", rowName(fragment.recyclerView, 2))

    // "Add to groups": the list offers the group the contact is not in; adding closes it and the page counts two.
    fragment.addToTheseGroupsClicked(fragment.recipientAll)
    // Idling lets the fragment transaction commit, so the container holds the selection fragment.
    accounts.idle()
    val activity = fragment.requireActivity()
    val selection = activity.supportFragmentManager.findFragmentById(R.id.recipient_preference_fragment_container) as GroupSelectionListFragment
    // A provider scoped to the selection fragment returns the same view model instance that
    // fragment uses, so the test sees the list it loaded.
    val viewModel = ViewModelProvider(selection)[GroupSelectionListViewModel::class.java]
    // The list arrives later, so the test polls until the LiveData has a value.
    accounts.waitUntil { viewModel.groupSelectionListItems.value != null }
    // Addresses are compared in serialized form. Only the group without Bob may appear.
    assertEquals(listOf(other), viewModel.groupSelectionListItems.value!!.map { it.recipient.address.serialize() })
    selection.onGroupSelectionItemClick(viewModel.groupSelectionListItems.value!!.single())
    activity.findViewById<View>(R.id.v2_group_selection_add_groups_button).performClick()

    // as? is used because the container still holds the selection fragment until it closes. The
    // condition stays false until the members page is back and reports 2.
    accounts.waitUntil { (activity.supportFragmentManager.findFragmentById(R.id.recipient_preference_fragment_container) as? GroupMembersAndCommonGroupsFragment)?.numberText?.text?.toString() == "2" }
  }
}
