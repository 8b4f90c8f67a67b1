/*
 * The settings root's row of system messages waiting for the user's approval, with a badge that
 * shows how many wait while the feature is on.
 */
package org.velreno.securesms.preferences.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import org.msb.vatan.R

class PendingApprovalSystemMessagesPreference @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : Preference(context, attrs) {

  private var badgeEnabled = false
  private var badgeCount = 0

  init {
    widgetLayoutResource = R.layout.preference_badge_widget
  }

  fun setBadgeEnabled(enabled: Boolean) {
    badgeEnabled = enabled
    notifyChanged()
  }

  fun setBadgeCount(count: Int) {
    badgeCount = count
    notifyChanged()
  }

  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    super.onBindViewHolder(holder)
    val badge = holder.findViewById(R.id.badge) as TextView
    badge.visibility = if (badgeEnabled && badgeCount > 0) View.VISIBLE else View.GONE
    badge.text = badgeCount.toString()
  }
}
