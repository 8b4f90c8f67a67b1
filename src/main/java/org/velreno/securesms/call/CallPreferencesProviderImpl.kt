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
}
