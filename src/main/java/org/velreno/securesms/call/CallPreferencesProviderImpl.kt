/*
 * The app's call settings for the call module, read from the app's own preferences.
 */
package org.velreno.securesms.call

import android.content.Context
import org.prisanex.call.pref.CallPreferencesProvider
import org.velreno.securesms.util.TextSecurePreferences

class CallPreferencesProviderImpl : CallPreferencesProvider {
  override fun getDefaultShouldUseSoftwareAec(): Boolean = false

  override fun shouldUseSoftwareAec(context: Context): Boolean =
    TextSecurePreferences.shouldUseSoftwareAec(context, defaultShouldUseSoftwareAec)

  override fun isAdvancedNoiseIsolationEnabled(context: Context): Boolean =
    TextSecurePreferences.isAdvancedNoiseIsolationEnabled(context)

  /** The app has no setting of its own that forces relays; "turn only" is the user's. */
  override fun isForceAlwaysRelayEnabled(context: Context): Boolean = false

  override fun isTurnOnly(context: Context): Boolean = TextSecurePreferences.isTurnOnly(context)
}
