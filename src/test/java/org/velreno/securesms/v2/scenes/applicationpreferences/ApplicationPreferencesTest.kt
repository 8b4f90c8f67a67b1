/*
 * Drives the settings tab inside a Robolectric activity. Preferences are seeded first, then the
 * tab's nav host is attached, and the test reads the single preferences fragment that the host
 * shows. It checks that the category summaries and the profile header reflect the seeded values.
 * It also checks that clicking two categories starts other activities while the navigation
 * destination stays where it was.
 */
package org.velreno.securesms.v2.scenes.applicationpreferences

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.DeviceActivity
import org.velreno.securesms.logsubmit.SubmitDebugLogActivity
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.main.presentation.MainNavHostFragment

@RunWith(RobolectricTestRunner::class)
class ApplicationPreferencesTest {

  /** One page of the main pager as MainActivity builds it: the settings tab's nav host. */
  class SettingsTab : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
      // The theme is set before super.onCreate, so it is in place before any view is inflated.
      setTheme(R.style.AppTheme)
      super.onCreate(savedInstanceState)
      // commitNow adds the nav host synchronously, so it exists under the "tab" tag by the time
      // setup() returns; passing null clears the primary navigation fragment.
      supportFragmentManager.beginTransaction()
        .add(android.R.id.content, MainNavHostFragment.newInstance(R.id.nav_application_preferences, R.id.nav_application_preferences), "tab")
        .setPrimaryNavigationFragment(null)
        .commitNow()
    }
  }

  @Test
  fun theSettingsTabShowsTheCategoriesWithTheirSummariesAndOpensLinkedDevicesAndTheDebugLog() {
    val app = RuntimeEnvironment.getApplication()
    // Preferences are written before the activity is built, because the fragment builds its
    // summaries and header when it is created.
    TextSecurePreferences.setProfileName(app, "Ayla Demir")
    TextSecurePreferences.setNotificationsEnabled(app, false)
    TextSecurePreferences.setPendingSystemMessagesCount(app, 3)
    val activity = Robolectric.buildActivity(SettingsTab::class.java).setup().get()
    // Idling the main looper runs posted work, such as the nav host's first fragment transaction,
    // before the child fragments are read.
    shadowOf(Looper.getMainLooper()).idle()
    val host = activity.supportFragmentManager.findFragmentByTag("tab") as NavHostFragment
    // single() fails the test unless the nav host holds exactly one child fragment.
    val settings = host.childFragmentManager.fragments.single() as ApplicationPreferencesFragment

    assertEquals("Off", settings.findPreference<Preference>("preference_category_notifications")!!.summary)
    assertEquals("No linked devices", settings.findPreference<Preference>("preference_category_devices")!!.summary)
    // Position 0 is the first row of the preference list, which must already be bound; a null
    // holder fails at the !!.
    val view = settings.listView.findViewHolderForAdapterPosition(0)!!.itemView
    assertEquals("Ayla Demir", view.findViewById<android.widget.TextView>(R.id.profile_name).text.toString())

    settings.findPreference<Preference>("preference_category_devices")!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // nextStartedActivity takes the next intent off the shadow's queue of started activities, so
    // each check sees the intent from its own click.
    assertEquals(DeviceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

    settings.findPreference<Preference>("preference_category_debug_log")!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(SubmitDebugLogActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    // Both clicks launch activities rather than navigating, so the nav controller must still be on
    // the settings destination.
    assertEquals(R.id.nav_application_preferences, host.navController.currentDestination!!.id)
  }
}
