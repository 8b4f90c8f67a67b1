/*
 * Checks the broadcast list screen and its details screen together. A list with two members is
 * stored directly in the broadcast database, and the list activity must then show its title.
 * Clicking its first row must start the details activity with the list's id. That activity, built
 * from the same intent, must show the title and the recipient count. Visible text is gathered by
 * walking the view tree, and each screen is polled until its text appears.
 */
package org.velreno.securesms.v2.scenes.broadcast

import androidx.lifecycle.ViewModelProvider
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.testing.TestAccounts

@RunWith(RobolectricTestRunner::class)
class BroadcastListActivityTest {

  /** AndroidViewModelFactory keeps the first Application it is given; this test's screens read this test's. */
  @org.junit.Before
  fun forgetEarlierApplication() {
    // Clears the factory's static _instance by reflection, so the next factory is built with the
    // current test's Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
  }

  /**
   * Collects the non-blank text of every TextView under view, depth first in child order; other
   * leaf views contribute nothing.
   */
  private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
  }

  /**
   * Idles the main looper every 20 ms for up to 10 seconds; on timeout it returns silently and
   * leaves the next assertion to fail.
   */
  private fun idleUntil(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!check() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
  }

  @Test
  fun aStoredListIsShownAndItsDetailsListItsRecipients() {
    val app = RuntimeEnvironment.getApplication()
    TestAccounts.registerApp(app)
    // Two calls to other give the list its two members, which the details screen later reports as
    // "2 recipients".
    val members = listOf(TestAccounts.other(app).number, TestAccounts.other(app).number)
    // "b-7" is the list id that the details intent is expected to carry.
    DatabaseFactory.getBroadcastDatabase(app).create(null, "Duty roster", "b-7", members.map { Address.fromSerialized(it) }.toMutableList())

    val list = Robolectric.buildActivity(BroadcastListActivity::class.java).setup().get()
    idleUntil { "Duty roster" in texts(list.window.decorView) }
    assertTrue(texts(list.window.decorView).contains("Duty roster"))

    list.findViewById<View>(org.msb.vatan.R.id.broadcast_list_activity_list_recyclerview).let { recycler ->
      (recycler as ViewGroup).getChildAt(0).performClick()
    }
    val details = shadowOf(list).nextStartedActivity
    assertEquals("b-7", details.getStringExtra("broadcast_id_extra"))

    // Intent(details) copies the started intent, so the details activity receives the same extras.
    val detailsActivity = Robolectric.buildActivity(BroadcastDetailsActivity::class.java, Intent(details)).setup().get()
    // Waits for a text beginning with "2 ", the recipient count line.
    idleUntil { texts(detailsActivity.window.decorView).any { it.startsWith("2 ") } }
    val shown = texts(detailsActivity.window.decorView)
    assertTrue(shown.toString(), shown.contains("Duty roster") && shown.contains("2 recipients"))
  }
}
