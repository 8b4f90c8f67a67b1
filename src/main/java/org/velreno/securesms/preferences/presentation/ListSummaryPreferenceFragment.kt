/*
 * Provides list-summary helpers for settings screens: the summary of a ListPreference shows the
 * label of its selected value, at setup and on every change.
 */
package org.velreno.securesms.preferences.presentation

import androidx.preference.ListPreference
import androidx.preference.Preference
import org.msb.vatan.R

abstract class ListSummaryPreferenceFragment() : CorrectedPreferenceFragment() {

  open inner class ListSummaryListener : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
      val listPref = preference as ListPreference
      // The value's position in entryValues picks the label at the same position in entries.
      // Example: values ["a","b"], labels ["Light","Dark"], new value "b" gives index 1 and
      // "Dark"; an unmatched value gives -1 and the unknown string.
      val index = listPref.entryValues.indexOf(newValue)
      listPref.summary = if (index >= 0 && index < listPref.entries.size) listPref.entries[index] else getString(R.string.preferences__led_color_unknown)
      return true
    }
  }

  fun initializeListSummary(pref: ListPreference) {
    // entry is the label of the currently stored value, or null when that value is not in the
    // list.
    pref.summary = pref.entry
  }
}
