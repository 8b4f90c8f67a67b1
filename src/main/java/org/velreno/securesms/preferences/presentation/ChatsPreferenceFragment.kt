/*
 * Backs the Chats settings screen: it opens the backup, bot and auto-reply screens and manages a
 * software echo-cancellation switch. The switch defaults to a value from the call preferences
 * provider, and its title marks whether the current state equals that default. The bot and
 * auto-reply entries are shown or hidden on each resume from stored flags and the build flavor, so
 * changes made on those sub-screens show up on return. The host must be MainActivity for the
 * toolbar title and the preference-change listener.
 */
package org.velreno.securesms.preferences.presentation

import android.os.Bundle
import android.util.Log
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import org.msb.vatan.R
import org.prisanex.call.pref.CallPreferencesProviderHolder
import org.velreno.securesms.components.SwitchPreferenceCompat
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.base.FlavorsValue
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

class ChatsPreferenceFragment : ListSummaryPreferenceFragment() {

  override fun onCreate(icicle: Bundle?) {
    super.onCreate(icicle)
    setPreferenceListeners()
    initializeSoftwareAecPreference()
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    addPreferencesFromResource(R.xml.preferences_chats)
  }

  override fun onStart() {
    super.onStart()
    preferenceScreen.sharedPreferences!!.registerOnSharedPreferenceChangeListener(activity as MainActivity?)
  }

  override fun onResume() {
    super.onResume()
    setCategoryVisibility()
    (requireContext() as MainActivity).setToolbarTitleForFragment(getString(R.string.preferences__chats), true)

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

  fun initializeSoftwareAecPreference() {
    // A safe cast, so a missing key or a different preference type leaves the method with nothing
    // to do.
    val aecPreference: SwitchPreferenceCompat? = findPreference<Preference>("pref_use_software_aec") as? SwitchPreferenceCompat

    if (aecPreference == null) {
      return
    }

    val defaultState = CallPreferencesProviderHolder.requireProvider().defaultShouldUseSoftwareAec

    // With no stored choice, the switch shows the provider default without writing it: persistence
    // is off while isChecked is set and then turned back on, so only a later user toggle is saved.
    // Example: default true and nothing stored gives a checked switch and no stored value.
    if (!TextSecurePreferences.hasShouldUseSoftwareAecPreference(requireContext())) {
      aecPreference.isPersistent = false
      aecPreference.isChecked = defaultState
      aecPreference.isPersistent = true
    }

    // The title uses the default-marked string only when the shown state matches the default.
    updateSoftwareAecTitle(aecPreference, isEnabled = aecPreference.isChecked == defaultState)

    aecPreference.setOnPreferenceChangeListener { preference, newValue ->
      Log.i(TAG, "[CALL] Software AEC manually set to: $newValue")
      val actualPreference = preference as SwitchPreferenceCompat
      // newValue is the incoming state, not yet stored. Example: default false and the user turns
      // it on gives true != false, so the plain title is used; returning true accepts the change.
      updateSoftwareAecTitle(actualPreference, isEnabled = (newValue as Boolean) == defaultState)
      true
    }
  }

  fun updateSoftwareAecTitle(preference: SwitchPreferenceCompat, isEnabled: Boolean) {
    val title = if (isEnabled) {
      R.string.preferences_advanced__use_software_aec_default
    } else {
      R.string.preferences_advanced__use_software_aec
    }

    preference.setTitle(title)
  }

  fun setPreferenceListeners() {
    findPreference<Preference>("preference_category_backups")!!.onPreferenceClickListener = CategoryClickListener("preference_category_backups")
    findPreference<Preference>("preference_category_bot")!!.onPreferenceClickListener = CategoryClickListener("preference_category_bot")
    findPreference<Preference>("preference_auto_reply")!!.onPreferenceClickListener = CategoryClickListener("preference_auto_reply")

  }

  fun setCategoryVisibility() {
    val botMessageCategory = findPreference<Preference>("preference_category_bot")

    // This method only hides the bot entry and never shows it, so on other flavors with bot
    // messages enabled it keeps its inflated visibility.
    if (FlavorsValue.equals("tims") || FlavorsValue.equals("capar")) botMessageCategory!!.isVisible = false
    if (!TextSecurePreferences.isBotMessageEnabled(requireContext())) botMessageCategory!!.isVisible = false

    val autoReplyCategory = findPreference<Preference>("preference_auto_reply")

    // Unlike the bot entry, auto-reply is set both ways, so turning the feature off or on takes
    // effect on the next resume.
    if (!TextSecurePreferences.isAutoReplyMessageActive(requireContext())) autoReplyCategory!!.isVisible = false else autoReplyCategory!!.isVisible = true

  }

  inner class CategoryClickListener(val category: String) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
      val navHost = findNavController()
      if (navHost.currentDestination?.id == R.id.chatsPreferenceFragment) {
        // Only the three keys registered in setPreferenceListeners reach this listener, so the
        // else branch is reached only if a new key is registered without a case here.
        when (category) {
          "preference_category_backups" -> navHost.navigate(R.id.action_chatsPreferenceFragment_to_backupActivity)
          "preference_category_bot" -> navHost.navigate(R.id.action_chatsPreferenceFragment_to_botPreferenceFragment)
          "preference_auto_reply" -> navHost.navigate(R.id.action_chatsPreferenceFragment_to_autoReplyFragment)
          else -> throw AssertionError()
        }
      }
      return true
    }
  }

  companion object {
    private const val TAG = "ChatsPreferenceFrag"
  }

}
