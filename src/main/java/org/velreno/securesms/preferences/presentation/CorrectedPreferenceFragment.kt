/*
 * The base of the app's classic settings screens: a PreferenceFragmentCompat whose list draws no
 * divider lines between the rows.
 */
package org.velreno.securesms.preferences.presentation

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceFragmentCompat

abstract class CorrectedPreferenceFragment : PreferenceFragmentCompat() {

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setDivider(null)
  }
}
