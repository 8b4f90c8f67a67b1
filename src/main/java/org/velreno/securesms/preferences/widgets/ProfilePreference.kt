/*
 * The settings root's first row: the account's profile name and number. refresh reads them again
 * (the profile may have changed while another screen was open).
 */
package org.velreno.securesms.preferences.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import org.msb.vatan.R
import org.velreno.securesms.util.TextSecurePreferences

class ProfilePreference @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : Preference(context, attrs) {

  private var profileName: TextView? = null
  private var profileNumber: TextView? = null

  init {
    layoutResource = R.layout.profile_preference_view
  }

  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    super.onBindViewHolder(holder)
    profileName = holder.findViewById(R.id.profile_name) as TextView
    profileNumber = holder.findViewById(R.id.number) as TextView
    refresh()
  }

  fun refresh() {
    val name = TextSecurePreferences.getProfileName(context)
    profileName?.text = if (name.isNullOrEmpty()) context.getString(R.string.preferences__profile) else name
    profileNumber?.text = TextSecurePreferences.getLocalNumber(context)
  }
}
