/*
 * Drives the PTT tab and its channel settings while the shared test accounts switch numbers. The
 * view helpers collect a member row's shown TextViews in layout order, so a row compares as a list
 * such as [number, "Admin"]. The first test has Alice promote and remove members. Then Bob, whose
 * local channel table is wiped so his tab reloads from the server, leaves. The second test has Bob
 * send a speaking message twice and counts the notifications Alice's device raises.
 */
package org.velreno.securesms.ptt.presentation

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.ptt.PttTestAccounts
import org.velreno.securesms.ptt.PttTestAccounts.Companion.waitFor
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.model.PTTMember
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor
import org.velreno.securesms.ptt.presentation.call.PTTCallViewModel
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.TextSecurePreferences

/** The PTT tab of the main screen, the channel settings it opens and the actions taken there. */
@RunWith(RobolectricTestRunner::class)
class PTTScreensTest {

  private val app = RuntimeEnvironment.getApplication()
  private val accounts = PttTestAccounts(app)

  /**
   * Pre-order walk: the view itself, if it has the type and is shown, then each child in index
   * order. Because isShown also checks ancestors, nothing inside a hidden group is returned.
   */
  private fun <T : View> View.all(type: Class<T>): List<T> =
    listOfNotNull(takeIf { type.isInstance(it) && it.isShown }?.let { type.cast(it) }) +
      ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList())

  private fun texts(view: View) = view.all(TextView::class.java).map { it.text.toString() }

  /**
   * Measuring and laying the list out at 480 by 800 pixels makes the RecyclerView bind its rows
   * without a real layout pass; only rows that fit in that height are returned.
   */
  private fun memberRows(activity: android.app.Activity): List<View> {
    val list = activity.findViewById<RecyclerView>(R.id.rvPttMembers)
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 800)
    return (0 until list.childCount).map { list.getChildAt(it) }
  }

  @Test
  fun anAdminsSettingsActionsReachTheOtherMembersWhoCanLeave() {
    val alice = PttTestAccounts.number()
    val bob = alice + "2"
    val carol = alice + "3"
    accounts.become(carol)
    accounts.become(bob)
    accounts.become(alice)
    PTTOutgoingMessageProcessor().processUpdateMessage(app, PTTActionType.CREATE, title = "Depot",
      participantsToBeAdded = hashMapOf(bob to PTTMember(bob, false, null), carol to PTTMember(carol, false, null)))

    // Alice opens the channel's settings from its row in the PTT tab, makes Bob an admin and removes Carol.
    val (activity, row) = PttTestAccounts.pttTabRow("Depot")
    row.findViewById<View>(R.id.ivPttChannelSettings).performClick()
    waitFor { activity.findViewById<RecyclerView>(R.id.rvPttMembers) != null && memberRows(activity).size == 3 }
    // Finds the one row whose texts contain the number, which fails if none or several match. It
    // then waits for the dialog's button to be shown before clicking it.
    fun memberAction(number: String, button: Int) {
      memberRows(activity).single { number in texts(it) }.performClick()
      waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(button)?.isShown == true }
      ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
    }
    memberAction(bob, R.id.btnMakeAdmin)
    // orEmpty() lets the check poll while the channel's admins are still null.
    waitFor { DatabaseFactory.getPttChannelTable(app).getPTTChannels().single().admins.orEmpty().contains(bob) }
    memberAction(carol, R.id.btnRemoveFromChannel)
    waitFor { memberRows(activity).size == 2 }
    // Alice's own row comes first, and both rows now end in the "Admin" label.
    assertEquals(listOf(listOf(alice, "Admin"), listOf(bob, "Admin")), memberRows(activity).map { texts(it) })
    activity.finish()

    // Bob's device learns the channel from the server (one app database stands for both devices):
    // he is an admin there and Carol is gone. He leaves the channel from its settings.
    accounts.become(bob)
    // Wiping the shared table means Bob's tab can only show the channel once it has been fetched
    // from the server.
    DatabaseFactory.getPttChannelTable(app).deleteAllPTTChannels()
    val (bobs, bobsRow) = PttTestAccounts.pttTabRow("Depot")
    bobsRow.findViewById<View>(R.id.ivPttChannelSettings).performClick()
    waitFor { bobs.findViewById<RecyclerView>(R.id.rvPttMembers) != null && memberRows(bobs).size == 2 }
    // In Bob's view his own row is first, the same self-first rule the sorter applies.
    assertEquals(listOf(listOf(bob, "Admin"), listOf(alice, "Admin")), memberRows(bobs).map { texts(it) })
    bobs.findViewById<View>(R.id.rowLeave).performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Leaving closes the settings screen, so the member list disappears from the activity.
    waitFor { bobs.findViewById<View>(R.id.rvPttMembers) == null }
    assertTrue(DatabaseFactory.getPttChannelTable(app).getPTTChannels().isEmpty())

    // Alice's channel now lists her alone.
    accounts.become(alice)
    // Wiped again so Alice's tab reloads the channel, and its count, from the server.
    DatabaseFactory.getPttChannelTable(app).deleteAllPTTChannels()
    waitFor { texts(PttTestAccounts.pttTabRow("Depot").second).last() == "0 / 1" } // once the tab's sync info after Bob's leave is in
  }

  @Test
  fun aMemberWhoStartsTalkingIsAnnouncedToAMemberOutsideTheRoomNotAgainSoonAfter() {
    val alice = PttTestAccounts.number()
    val bob = alice + "2"
    accounts.become(bob)
    accounts.become(alice)
    PTTOutgoingMessageProcessor().processUpdateMessage(app, PTTActionType.CREATE, title = "Dock",
      participantsToBeAdded = hashMapOf(bob to PTTMember(bob, false, null)))
    val channelId = DatabaseFactory.getPttChannelTable(app).getPTTChannels().single().channelId

    // Shadow of the notification manager; its list collects every notification posted during the
    // test.
    val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    // Runs one round: Bob loads the channel and sends a speaking message, then Alice's device
    // fetches it. Returns the texts of all notifications so far that mention the channel "Dock".
    fun bobTalksAndAliceReceives(): List<String> {
      accounts.become(bob)
      val bobsScreen = PTTCallViewModel(app)
      bobsScreen.getPttChannel(channelId)
      waitFor { bobsScreen.channelRecord.value != null }
      bobsScreen.sendSpeakingMessage(true)
      // Waits until a speaking message is queued on the server for Alice.
      waitFor { accounts.server.pending(accounts.server.account(alice)!!, 1).any { it.isSpeaking } }
      // Alice's device, not in the room, receives it when it comes to the foreground.
      accounts.become(alice)
      TextSecurePreferences.setPushRegistered(app, true)
      // Starting an activity brings the app to the foreground, which is when Alice's device
      // fetches. The wait below ends once her server queue is empty.
      val screen = Robolectric.buildActivity(android.app.Activity::class.java).setup()
      waitFor { accounts.server.pending(accounts.server.account(alice)!!, 1).isEmpty() }
      // The activity is torn down so the next round starts the foreground step afresh.
      screen.pause().stop().destroy()
      return notifications.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }.filter { "Dock" in it }
    }

    val bobsName = Recipient.from(app, Address.fromSerialized(bob), false).getPTTRecipientName(app)
    // Exactly one notification, whose text is the string resource filled with Bob's PTT name and
    // the channel title.
    assertEquals(listOf(app.getString(R.string.PTT__channel_speaking, bobsName, "Dock")), bobTalksAndAliceReceives())
    // She dismisses it; Bob talking again soon after is not announced again.
    app.getSystemService(NotificationManager::class.java).cancelAll()
    // The second round finds no notification about "Dock", since the first was cancelled and no
    // new one was posted.
    assertEquals(emptyList<String>(), bobTalksAndAliceReceives())
  }
}
