/*
 * Hosts the advanced-settings screen as a Compose view inside a fragment, drawing it from
 * AdvancedPreferenceViewModel state and carrying out the view model's one-shot effects. User input
 * goes to the view model through callbacks. The view model answers with state, including which
 * dialog is open, and with effects that this fragment turns into Android actions: toasts, a
 * storage permission request, version update, chat export, device settings or an app restart.
 * onResume and onPause set and clear the toolbar title on the host, so the fragment must live
 * inside MainActivity.
 */
package org.velreno.securesms.preferences.presentation.advanced

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import org.msb.vatan.R
import org.velreno.securesms.ProcessPhoenix
import org.velreno.securesms.VersionUpdateActivity
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.components.reminder.DeviceSpecificSettingsActivity
import org.velreno.securesms.htmlBackup.HtmlBackupActivity
import org.velreno.securesms.logging.Log
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.util.ServiceUtil
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

class AdvancedPreferenceFragment : Fragment() {

    /**
     * Scoped to this fragment, so the state survives configuration changes but not removal of the
     * fragment.
     */
    val viewModel: AdvancedPreferenceViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed rather than
            // when the view detaches, so it follows the view across back-stack transitions.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppComposeTheme {
                    AdvancedContent()
                }
            }
        }
    }

    /**
     * The cast throws ClassCastException if the host activity is not MainActivity.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivity)
            .setToolbarTitleForFragment(getString(R.string.preferences__advanced), true)
        // Reloads settings every time the screen becomes visible, so values changed elsewhere, for
        // example in system settings pages opened from here, are shown on return.
        viewModel.refresh()
    }

    override fun onPause() {
        super.onPause()
        (requireActivity() as MainActivity).setToolbarTitleForFragment(null, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwards results to the Permissions helper; without this the onAllGranted callback set
        // in requestStoragePermission would never run.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    @Composable
    fun AdvancedContent() {
        val state = viewModel.state.collectAsState()

        // Keyed on Unit, so collection starts once when AdvancedContent enters composition and is
        // cancelled when it leaves; effects are handled only while the screen is composed.
        LaunchedEffect(Unit) {
            viewModel.effects.collect { effect ->
                when (effect) {
                    is AdvancedPreferenceEffect.ShowToast -> showToast(effect.toast)
                    is AdvancedPreferenceEffect.RequestStoragePermission -> requestStoragePermission(effect.channel)
                    is AdvancedPreferenceEffect.OpenVersionUpdate -> openVersionUpdate(effect.channel)
                    AdvancedPreferenceEffect.OpenExportChats -> openExportChats()
                    AdvancedPreferenceEffect.OpenDeviceSettings -> startActivity(
                        Intent(requireContext(), DeviceSpecificSettingsActivity::class.java)
                    )
                    AdvancedPreferenceEffect.RestartApp -> restartApp()
                }
            }
        }

        AdvancedPreferenceScreen(
            state = state.value.uiState,
            onToggle = viewModel::onToggle,
            onRowClick = viewModel::onRowClick
        )

        // openDialog is a single nullable value, so at most one dialog is shown at a time; each
        // dismiss or confirm callback goes back to the view model, which decides the next dialog
        // or null.
        when (val dialog = state.value.openDialog) {
            AdvancedPreferenceDialog.RefreshPrekeyConfirm -> RefreshPrekeyConfirmDialog(
                onConfirm = viewModel::onRefreshPrekeyConfirmed,
                onDismiss = viewModel::onDismissDialog
            )
            is AdvancedPreferenceDialog.InternetConfirm -> InternetConfirmDialog(
                disable = dialog.disable,
                onConfirm = viewModel::onInternetConfirmed,
                onDismiss = viewModel::onDismissDialog
            )
            AdvancedPreferenceDialog.VersionLoading -> VersionLoadingDialog()
            is AdvancedPreferenceDialog.VersionChoice -> VersionChoiceDialog(
                dialog = dialog,
                onSelect = viewModel::onVersionChosen,
                onDismiss = viewModel::onDismissDialog
            )
            is AdvancedPreferenceDialog.VersionUpdateConfirm -> VersionUpdateConfirmDialog(
                dialog = dialog,
                onConfirm = viewModel::onVersionUpdateConfirmed,
                onDismiss = viewModel::onDismissDialog
            )
            null -> Unit
        }
    }

    fun showToast(toast: AdvancedPreferenceToast) {
        // Only PROCESS_COMPLETED gets the long duration; every other toast is short.
        val length = if (toast == AdvancedPreferenceToast.PROCESS_COMPLETED) {
            Toast.LENGTH_LONG
        } else {
            Toast.LENGTH_SHORT
        }
        Toast.makeText(requireContext(), toast.messageRes(), length).show()
    }

    /**
     * ifNecessary skips the prompt when the permission is already held. The channel is passed
     * through unchanged, so the view model resumes the same STABLE or other choice once access is
     * granted. Denial produces no callback here.
     */
    fun requestStoragePermission(channel: VersionChannel) {
        Permissions.with(this@AdvancedPreferenceFragment)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .ifNecessary()
            .withRationaleDialog(
                getString(R.string.RegistrationActivity_signal_needs_access_to_your_contacts_and_media_in_order_to_connect_with_friends),
                R.drawable.ic_folder_white_48dp
            )
            .withPermanentDenialDialog(getString(R.string.ConversationListActivity_storage_reject_message))
            .onAllGranted { viewModel.onVersionStorageGranted(channel) }
            .execute()
    }

    fun openVersionUpdate(channel: VersionChannel) {
        // "update_version" is true only for the STABLE channel; "version_update_manual" is always
        // true from this screen.
        val intent = Intent(requireContext(), VersionUpdateActivity::class.java)
            .putExtra("update_version", channel == VersionChannel.STABLE)
            .putExtra("version_update_manual", true)
        startActivity(intent)
    }

    fun openExportChats() {
        // On Android 11 and later, export requires all-files access. Without it the user is sent
        // to the system access page for this package and HtmlBackupActivity is not opened in that
        // same call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            startActivity(
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).setData(
                    Uri.fromParts("package", requireContext().packageName, null)
                )
            )
        } else {
            startActivity(Intent(requireContext(), HtmlBackupActivity::class.java))
        }
    }

    fun restartApp() {
        val context = requireContext()
        val intent = Intent(context, MainActivity::class.java)

        // On API 35 and above, ProcessPhoenix restarts the process. Below that, MainActivity is
        // scheduled on an RTC alarm 100 ms ahead, and then every activity in the task affinity is
        // finished.
        if (Build.VERSION.SDK_INT >= 35) {
            Log.i(TAG, "Restarting app with ProcessPhoenix (API 35+).")
            ProcessPhoenix.triggerRebirth(context, intent)
        } else {
            Log.i(TAG, "Restarting app via AlarmManager (pre-API 35).")
            // Request code 0 with FLAG_IMMUTABLE; the intent needs no later changes.
            val pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            val alarm = ServiceUtil.getAlarmManager(context)
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending)
            requireActivity().finishAffinity()
        }
    }

    companion object {
        private const val TAG = "AdvancedPreferenceFragment"
    }
}
