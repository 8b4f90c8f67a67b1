/*
 * Backs the Appearance settings screen: the theme, language and message text size lists keep their
 * summaries equal to the label of the chosen value, and the wallpaper entry opens wallpaper
 * selection through the navigation graph. Listeners and summaries are attached in onCreate, after
 * super.onCreate, and each lookup uses !!, so every key must exist in the inflated XML. The host
 * must be MainActivity: it receives shared-preference changes between onStart and onStop, and its
 * toolbar title is set in onResume and cleared in onPause.
 */
package org.velreno.securesms.preferences.presentation

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import org.msb.vatan.R
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

class AppearancePreferenceFragment : ListSummaryPreferenceFragment() {

  override fun onCreate(icicle: Bundle?) {
    super.onCreate(icicle)
    setPreferenceClickListeners()
    setCategorySummaries()
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    addPreferencesFromResource(R.xml.preferences_appearance)
  }

  override fun onStart() {
    super.onStart()
    // Registers the host activity for every preference change while the screen is started; onStop
    // removes the same listener, so the two calls stay paired.
    preferenceScreen.sharedPreferences!!.registerOnSharedPreferenceChangeListener(activity as MainActivity?)
  }

  override fun onResume() {
    super.onResume()
    (requireContext() as MainActivity).setToolbarTitleForFragment(getString(R.string.preferences__appearance), true)

  }

  override fun onPause() {
    super.onPause()
    (requireContext() as MainActivity).setToolbarTitleForFragment(null, false)

  }

  override fun onStop() {
    super.onStop()
    preferenceScreen.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(activity as MainActivity?)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
  }

  fun setPreferenceClickListeners() {
    // Each change rewrites the list's summary to the label of the new value before the value is
    // stored.
    findPreference<Preference>("pref_theme")!!.onPreferenceChangeListener = ListSummaryListener()
    findPreference<Preference>("pref_language")!!.onPreferenceChangeListener = ListSummaryListener()
    findPreference<Preference>("pref_message_body_text_size")!!.onPreferenceChangeListener = ListSummaryListener()

    // Only the wallpaper entry gets a click listener; the three list entries open their own
    // selection dialogs.
    findPreference<Preference>("preference_change_wallpaper")!!.onPreferenceClickListener = CategoryClickListener("preference_change_wallpaper")
  }

  fun setCategorySummaries() {
    // The cast throws if the key is bound to anything other than a ListPreference.
    initializeListSummary(findPreference<Preference>("pref_theme") as ListPreference)
    initializeListSummary(findPreference<Preference>("pref_language") as ListPreference)
    initializeListSummary(findPreference<Preference>("pref_message_body_text_size") as ListPreference)
  }

  inner class CategoryClickListener(val category: String) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
      if (category == "preference_change_wallpaper") {
        val navHost = findNavController()
        // Navigating only while this fragment is the current destination means a second quick tap,
        // made after the first has left, does not fire the action from a destination that lacks
        // it.
        if (navHost.currentDestination?.id == R.id.appearancePreferenceFragment) {
          navHost.navigate(R.id.action_appearancePreferenceFragment_to_wallpaperSelectionActivity)
        }
      }
      // Returns true even for an unmatched category, so the click always counts as handled.
      return true
    }
  }

  companion object

}
