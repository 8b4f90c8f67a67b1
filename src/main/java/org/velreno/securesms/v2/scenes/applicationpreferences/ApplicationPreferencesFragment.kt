/*
 * Builds the top-level settings screen: it loads the preference hierarchy from XML, gives each
 * category entry a click listener that routes to a navigation action or to the support flow, and
 * fills summaries and visibility from stored settings. A toolbar menu offers an emergency-help
 * screen while the fragment is resumed. The support flow chooses between opening a conversation
 * with the configured support number, dialing it, or placing an in-app voice call after checking
 * the number's registration. While registered as a listener, it watches the default shared
 * preferences and refreshes the pending-system-messages entry when its count or enabled flag
 * changes.
 */
package org.velreno.securesms.v2.scenes.applicationpreferences

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.msb.vatan.R
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.RecipientDatabase.RegisteredState
import org.velreno.securesms.emergency.EmergencyHelpActivity
import org.velreno.securesms.logging.Log
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.preferences.presentation.CorrectedPreferenceFragment
import org.velreno.securesms.preferences.presentation.notifications.NotificationsPreferenceFragment
import org.velreno.securesms.preferences.widgets.PendingApprovalSystemMessagesPreference
import org.velreno.securesms.preferences.widgets.ProfilePreference
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.CommunicationActions
import org.velreno.securesms.util.DirectoryHelper
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.base.FlavorsValue

/**
 * Implements OnSharedPreferenceChangeListener so it can register itself on the default
 * SharedPreferences. Registration happens in onCreate and onResume and is removed in onPause.
 */
class ApplicationPreferencesFragment : CorrectedPreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        /**
         * --------------------------------------- Important Note ---------------------------------------
         * Whenever new category of settings gets added, please make sure its key is also added to
         * the [setPreferenceClickListeners] as well as [CategoryClickListener]
         **/
        private const val TAG = "ApplicationPreferenceFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts listening for preference changes so onSharedPreferenceChanged can refresh the
        // pending system messages entry. onPause removes the registration.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .registerOnSharedPreferenceChangeListener(this)
        // The provider is bound to this fragment at RESUMED. It is added when the fragment resumes
        // and removed when the fragment drops below resumed, so the emergency item does not stay
        // on other screens.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.preference_menu, menu)
                // Visibility is read only when the menu is inflated. A change to the emergency
                // setting therefore shows only after the menu is created again.
                menu.findItem(R.id.menu_emergency_help)?.isVisible =
                    TextSecurePreferences.isEmergencyButtonEnabled(requireContext())
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.menu_emergency_help) {
                    startActivity(Intent(requireActivity(), EmergencyHelpActivity::class.java))
                    // Returning true marks the item as consumed. Any other item returns false so
                    // the activity or other providers can handle it.
                    return true
                }
                return false
            }
        }, this, Lifecycle.State.RESUMED)
        // These lookups use the hierarchy loaded by onCreatePreferences from R.xml.preferences.
        // Keys absent from it are skipped by the ?. calls, except the profile entry, which
        // setCategorySummaries casts directly.
        setPreferenceClickListeners()
        setCategorySummaries()
        setCategoryVisibility()
    }

    override fun onResume() {
        super.onResume()
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .registerOnSharedPreferenceChangeListener(this)
        // Summaries and visibility are read again on every resume. Values changed on a sub-screen,
        // such as the notification summary or multi-device state, show up when the user comes
        // back.
        setCategorySummaries()
        setCategoryVisibility()
    }

    /**
     * Each key gets its own CategoryClickListener carrying that key. If the key is missing from
     * the XML, findPreference returns null and no listener is set.
     */
    private fun setPreferenceClickListeners() {
        findPreference<Preference>("preference_category_profile")
            ?.onPreferenceClickListener = CategoryClickListener("preference_category_profile")
        findPreference<Preference>("preference_category_account")
            ?.onPreferenceClickListener = CategoryClickListener("preference_category_account")
        findPreference<Preference>("preference_category_advanced")
            ?.onPreferenceClickListener = CategoryClickListener("preference_category_advanced")
        findPreference<Preference>("preference_category_devices")
            ?.onPreferenceClickListener = CategoryClickListener("preference_category_devices")
        findPreference<Preference>("preference_pending_system_messages")
            ?.onPreferenceClickListener = CategoryClickListener("preference_pending_system_messages")
        findPreference<Preference>("preference_category_appearance")
            ?.onPreferenceClickListener =
            CategoryClickListener("preference_category_appearance")
        findPreference<Preference>("preference_category_notifications")
            ?.onPreferenceClickListener =
            CategoryClickListener("preference_category_notifications")
        findPreference<Preference>("preference_category_chats")
            ?.onPreferenceClickListener =
            CategoryClickListener("preference_category_chats")
        findPreference<Preference>("preference_category_support")
            ?.onPreferenceClickListener =
            CategoryClickListener("preference_category_support")
        findPreference<Preference>("preference_category_storage")
            ?.onPreferenceClickListener =
            CategoryClickListener("preference_category_storage")
        findPreference<Preference>("preference_category_about")
            ?.onPreferenceClickListener =
            CategoryClickListener("preference_category_about")
        findPreference<Preference>("preference_category_debug_log")
            ?.onPreferenceClickListener =
            CategoryClickListener("preference_category_debug_log")
    }

    /**
     * Maps the key it was built with to one navigation action from this screen. The support key
     * opens a dialog instead of navigating.
     */
    inner class CategoryClickListener(val category: String) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            val controller = findNavController()
            controller.currentDestination?.let {
                // Navigation runs only while the current destination is this screen. A second tap
                // that arrives after the destination has already changed does nothing, instead of
                // calling an action the new destination may not define.
                if (it.id == R.id.nav_application_preferences) {
                    when (category) {
                        "preference_category_account" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_accountPreferenceFragment)
                        }
                        "preference_category_profile" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_createProfileActivity)
                        }
                        "preference_category_notifications" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_notificationsPreferenceFragment)
                        }
                        "preference_category_chats" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_chatsPreferenceFragment)
                        }
                        "preference_category_storage" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_dataAndStoragePreferenceFragment)
                        }
                        "preference_category_appearance" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_apperancePreferenceFragment)
                        }
                        "preference_category_advanced" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_advancedPreferenceFragment)
                        }
                        "preference_category_about" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_aboutPreferenceFragment)
                        }
                        "preference_category_support" -> {
                            // Passes the fragment's context, which is null once the fragment is
                            // detached. In that case showSupportDialog returns at once.
                            showSupportDialog(context)
                        }
                        "preference_category_devices" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_deviceActivity)
                        }
                        "preference_category_debug_log" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_submitDebugLogActivity)
                        }
                        "preference_pending_system_messages" -> {
                            controller.navigate(R.id.action_applicationPreferenceFragment_to_pendingSystemMessagesFragment)
                        }
                    }
                }
            }
            // Always returns true, so the click counts as handled even when nothing was navigated
            // or the key matched no branch.
            return true
        }
    }

    private fun setCategorySummaries() {
        (findPreference<Preference>("preference_category_profile") as ProfilePreference).refresh()
        findPreference<Preference>("preference_category_notifications")?.summary =
            NotificationsPreferenceFragment.getSummary(requireActivity())
        // The summary depends on isMultiDevice. For example, true shows the multi_device_active
        // string and false shows the inactive one.
        findPreference<Preference>("preference_category_devices")?.summary = getString(
            if (TextSecurePreferences.isMultiDevice(activity)) R.string.ApplicationPreferences_multi_device_active
            else R.string.ApplicationPreferences_multi_device_inactive
        )
        findPreference<Preference>("preference_pending_system_messages")?.summary =
            getString(R.string.preferences__pending_system_messages_summary)
    }

    private fun setCategoryVisibility() {
        findPreference<Preference>("preference_category_support")
        // The debug log entry's summary is the app name and version built by getVersion, for
        // example "<app name> 1.2.3".
        findPreference<Preference>("preference_category_debug_log")?.summary =
            getVersion(activity)
        findPreference<Preference>("preference_category_devices"
        )?.apply {
            // The devices entry is shown only while the desktop app usage permission setting is
            // on. Its summary is still set in setCategorySummaries either way.
            if (TextSecurePreferences.isDesktopAppUsagePermissionEnabled(this@ApplicationPreferencesFragment.context)) {
                isVisible = true
            } else {
                isVisible = false
            }
        }
        // Also called from onSharedPreferenceChanged, so the badge follows later changes to the
        // count or the enabled flag.
        updatePendingSystemMessagesPreference()
    }

    override fun onCreatePreferences(
            savedInstanceState: Bundle?,
            rootKey: String?
    ) {
        // Every key used with findPreference in this class refers to an entry in this resource.
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onPause() {
        // Stops change callbacks while paused. onResume registers again and re-reads the
        // summaries, so changes made in the meantime still appear.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwards the result to Permissions so the request started in startSupportCall can run
        // its granted or denial callbacks.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    fun showSupportOptionsDialog(context: Context?, showNote: Boolean) {
        // The non-null assertion requires a context. showSupportDialog, the only caller shown, has
        // already returned on null.
        val builder = AlertDialog.Builder(context!!)
            val items = ArrayList<String>()
            val appName = getString(R.string.app_name_gradle)
            // When FlavorsValue equals that flavor string, only the phone call action is offered.
            // Any other flavor also gets the compose message action.
            if (FlavorsValue.equals("vatan")) {
                items.add(getString(R.string.ConversationActivity_phone_call))
            } else {
                items.add(getString(R.string.ConversationActivity_phone_call))
                items.add(getString(R.string.ConversationActivity_compose_message))
            }
            // showNote is true only when this dialog is reached through the info dialog in
            // showSupportDialog. Only then does the list get a title.
            if (showNote) {
                builder.setTitle(getString(R.string.ApplicationPreferences_support_dialog_actions_title))
            }
            else {
                builder.setTitle(null)
            }

        val itemsArray = items.toTypedArray<CharSequence>()
        builder.setItems(itemsArray) { _, which: Int ->
            val selectedItem = itemsArray[which]
            // The chosen action is found by comparing the label text with the same string
            // resources, not by its position in the list. A label that matches no resource does
            // nothing.
            if (selectedItem == getString(R.string.ConversationActivity_phone_call)) {
                startSupportCall()
            }
            else if (selectedItem == getString(R.string.ConversationActivity_compose_message)) {
                startSupportConversation(context)
            }
            else if (selectedItem == getString(R.string.ConversationActivity_in_app_support_call, appName)) {
                startInAppSupportCall(context)
            }
        }
        // The positive button only closes the dialog. Choosing an item from the list is what
        // starts an action.
        builder.setPositiveButton(getString(R.string.cancel)) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Decision order: an empty or null support number opens a conversation directly. The one
     * checked flavor first shows an info dialog, and its OK button opens the titled options list.
     * Every other flavor opens the untitled options list right away.
     */
    fun showSupportDialog(context: Context?) {
        if (context == null) {
            return
        }
        if (TextUtils.isEmpty(TextSecurePreferences.getSupportNumber(context))) {
            startSupportConversation(context)
        }
        else if (FlavorsValue.equals("enerjim")) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(getString(R.string.ApplicationPreferences_support_dialog_info_title))
            builder.setMessage(getString(R.string.ApplicationPreferences_support_dialog_message))
            builder.setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
                dialogInterface.dismiss()
                showSupportOptionsDialog(context, true)
            }
            builder.setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            builder.show()
        }
        else {
            showSupportOptionsDialog(context, false)
        }
    }

    fun startSupportConversation(context: Context?) {
        if (context == null) {
            return
        }
        // Builds the recipient from the stored support number, parsed by Address.fromExternal.
        val recipient = Recipient.from(
            context,
            Address.fromExternal(
                context,
                TextSecurePreferences.getSupportNumber(context)
            ), true
        )
        val intent = Intent(context, ConversationActivity::class.java)
        // Looks up an existing thread with the support recipient. The result is passed to
        // ConversationActivity as thread_id, together with the recipient's address.
        val threadId = DatabaseFactory.getThreadDatabase(context!!)
            .getThreadIdIfExistsFor(recipient)
        intent.putExtra("address", recipient.address)
        // Puts this fragment's class name in the intent under the key source.
        intent.putExtra("source", ApplicationPreferencesFragment::class.java.name)
        intent.putExtra("thread_id", threadId)
        startActivity(intent)
    }

    fun startSupportCall() {
        // ifNecessary skips prompting when CALL_PHONE is already granted. The rationale dialog
        // appears before the request and the denial dialog when access is permanently refused.
        // Only onAllGranted opens the dialer.
        Permissions.with(this)
            .request(Manifest.permission.CALL_PHONE)
            .ifNecessary()
            .withRationaleDialog(
                getString(R.string.ApplicationPreferences_needs_access_to_your_phone_call_to_call_support),
                R.drawable.ic_call_white_24dp
            )
            .withPermanentDenialDialog(
                getString(R.string.ConversationActivity_app_needs_the_phone_call_s_permissions_order_to_call_support)
            )
            .onAllGranted {
                // ACTION_DIAL opens the dialer with the number filled in, for example tel:
                // followed by the stored support number. The user still places the call.
                val dialIntent = Intent(Intent.ACTION_DIAL)
                dialIntent.data = Uri.parse("tel:" + TextSecurePreferences.getSupportNumber(requireContext()))
                startActivity(dialIntent)
            }
            .execute()
    }

    fun startInAppSupportCall(context: Context?) {
        if (context == null) {
            return
        }
        val recipient = Recipient.from(
            context,
            Address.fromExternal(
                context,
                TextSecurePreferences.getSupportNumber(context)
            ), true
        )
        // A recipient already marked REGISTERED goes straight to the voice call in the else
        // branch. Any other state is checked first.
        if (recipient.registered != RegisteredState.REGISTERED) {
            // Toasts need the main thread; the directory refresh itself runs on IO
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val registeredState = recipient.registered
                    var freshRegisteredState = registeredState
                    // Only UNKNOWN triggers a directory lookup. NOT_REGISTERED keeps its value and
                    // leads straight to the failure toast, with no network request.
                    if (registeredState == RegisteredState.UNKNOWN) {
                        freshRegisteredState = withContext(Dispatchers.IO) {
                            try {
                                Log.w(TAG, "Refreshing directory for user: " + recipient.address.serialize())
                                // The state returned by refreshDirectoryFor becomes the fresh
                                // state. An IOException is mapped to NOT_REGISTERED, so a network
                                // failure shows the same toast as an unregistered number.
                                DirectoryHelper.refreshDirectoryFor(context, recipient)
                            }
                            catch (e: IOException) {
                                Log.e(TAG, e.toString())
                                RegisteredState.NOT_REGISTERED
                            }
                        }
                    }
                    if (freshRegisteredState == RegisteredState.NOT_REGISTERED) {
                        Toast.makeText(context, context.getString(R.string.DecryptionFailedDialog_signal_your_request_failed), Toast.LENGTH_LONG).show()
                        return@launch
                    }
                    // activity can be null if the fragment was detached while the lookup ran. The
                    // call is then dropped without a message.
                    activity?.let { CommunicationActions.startVoiceCall(it, recipient) }
                }
                catch (e: Exception) {
                    // Catches any other failure from the lookup or from starting the call, logs
                    // it, and shows a short generic toast.
                    Log.e(TAG, "Error while processing call", e)
                    Toast.makeText(context, "An error occurred", Toast.LENGTH_SHORT).show()
                }
            }
        }
        else {
            activity?.let { CommunicationActions.startVoiceCall(it, recipient) }
        }
    }

    /**
     * Returns the app name and versionName joined by a space, for example app name X with version
     * 2.4.1 gives "X 2.4.1". A null context gives an empty string, and a missing package entry
     * falls back to the app name alone.
     */
    fun getVersion(context: Context?): String? {
        return try {
            if (context == null) {
                return ""
            } else {
                val app = context.getString(R.string.app_name)
                String.format(
                        "%s %s",
                        app,
                        context.packageManager
                                .getPackageInfo(context.packageName, 0).versionName
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w(TAG, e)
            return context?.getString(R.string.app_name)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only these two keys affect this screen. Changes to any other key are ignored.
        if (key == "pref_pending_system_messages_count" ||
            key == "pref_pending_system_messages_enabled"
        ) {
            updatePendingSystemMessagesPreference()
        }
    }

    /**
     * When the feature is enabled, the entry is visible and its badge shows the stored count. When
     * it is disabled, the entry is hidden, the badge is off and the count is set to 0. A plain
     * Preference only has its visibility switched, and a missing entry is left alone.
     */
    fun updatePendingSystemMessagesPreference() {
        val preference = findPreference<Preference>("preference_pending_system_messages")
        val isEnabled = TextSecurePreferences.isPendingSystemMessagesEnabled(requireContext())
        when (preference) {
            is PendingApprovalSystemMessagesPreference -> {
                val badgeLabel = if (isEnabled) {
                    TextSecurePreferences.getPendingSystemMessagesCount(requireContext())
                } else {
                    0
                }
                preference.setVisible(isEnabled)
                preference.setBadgeEnabled(isEnabled)
                preference.setBadgeCount(badgeLabel)
            }
            else -> {
                preference?.setVisible(isEnabled)
            }
        }
    }

}
