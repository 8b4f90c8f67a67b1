/*
 * Shows the notification settings as a Compose screen and carries out, from the fragment, the
 * actions a Compose screen cannot start by itself: permission requests, the system ringtone picker
 * and system settings screens. State flows from the ViewModel into NotificationsPreferenceScreen
 * and an optional SingleChoiceDialog, while user input flows back as ViewModel calls. One-shot
 * effects from the ViewModel are collected in the composition and mapped to launchers and intents
 * here. Ringtone results return through one of two activity-result launchers, which tag each
 * result with its RingtoneTarget before handing the URI back to the ViewModel.
 */
package org.velreno.securesms.preferences.presentation.notifications

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.IntentCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.snackbar.Snackbar
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.logging.Log
import org.velreno.securesms.notifications.NotificationChannels
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

/**
 * Notifications settings screen built with Compose.
 *
 * Row toggles and taps are forwarded to the [NotificationsPreferenceViewModel]; when a dialog is open
 * in the state, a single-choice dialog is shown. The ringtone picker (system intent + permission flow)
 * is launched here in response to a [NotificationsPreferenceEffect.PickRingtone] effect, and channel/app
 * settings are opened from [NotificationsPreferenceEffect.OpenChannelSettings] / [NotificationsPreferenceEffect.OpenAppNotificationSettings].
 */
class NotificationsPreferenceFragment : Fragment() {

  /**
   * Scoped to this fragment, so the state and effects it holds survive configuration changes but
   * not leaving the screen.
   */
  private val viewModel: NotificationsPreferenceViewModel by viewModels()

  /**
   * Activity-result launchers must be registered before the fragment is created, which is why they
   * are property initializers. Using one launcher per target lets each callback know which
   * ringtone the result belongs to without any extra stored state.
   */
  private val messageRingtoneLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
    onRingtoneResult(RingtoneTarget.MESSAGE, result.resultCode, result.data)
  }

  private val callRingtoneLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
    onRingtoneResult(RingtoneTarget.CALL, result.resultCode, result.data)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return ComposeView(requireContext()).apply {
      // Disposing with the view lifecycle also cancels the effect collection started in
      // NotificationsContent when the view is destroyed.
      setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
      setContent {
        AppComposeTheme {
          NotificationsContent()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    (requireActivity() as MainActivity).setToolbarTitleForFragment(
      getString(org.msb.vatan.R.string.preferences__notifications),
      true
    )
    // Runs on every resume, which includes coming back from the system settings screens and the
    // ringtone picker opened from this fragment.
    viewModel.refresh()
  }

  override fun onPause() {
    // Clears the title and flag set in onResume, so the two calls must stay paired.
    super.onPause()
    (requireActivity() as MainActivity).setToolbarTitleForFragment(null, false)
  }

  @Deprecated("Deprecated in Java")
  @Suppress("DEPRECATION")
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    // Forwards the result to Permissions so the request built in pickRingtone can run its
    // onAllGranted or onAnyDenied callback.
    Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
  }

  @Composable
  private fun NotificationsContent() {
    val state by viewModel.state.collectAsState()
    // The Unit key starts collection once per composition. Each effect is handled exactly once
    // here, and collection stops when the composition is disposed.
    LaunchedEffect(Unit) {
      viewModel.effects.collect { effect ->
        when (effect) {
          is NotificationsPreferenceEffect.PickRingtone -> pickRingtone(effect)
          NotificationsPreferenceEffect.OpenChannelSettings -> {
            NotificationChannels.openChannelSettings(requireContext(), NotificationChannels.getMessagesChannel(requireContext()))
          }
          NotificationsPreferenceEffect.OpenAppNotificationSettings -> openAppNotificationSettings()
        }
      }
    }

    NotificationsPreferenceScreen(
      state = state.uiState,
      onToggle = viewModel::onToggle,
      onRowClick = viewModel::onRowClick
    )

    // The dialog exists only while openDialog is non-null. On confirm, the row id is passed back
    // so the ViewModel knows which setting the chosen value is for.
    state.openDialog?.let { dialogSpec ->
      SingleChoiceDialog(
        dialog = dialogSpec,
        onSelect = { value -> viewModel.onChoiceSelected(dialogSpec.rowId, value) },
        onDismiss = viewModel::onDismissDialog
      )
    }
  }

  private fun pickRingtone(effect: NotificationsPreferenceEffect.PickRingtone) {
    // On API 33 and above, audio access needs READ_MEDIA_AUDIO, and on older versions
    // READ_EXTERNAL_STORAGE. The rationale text, denial text and icon all follow the same switch.
    val useAudio = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    val permission = if (useAudio) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
    val rationaleText = getString(if (useAudio) org.msb.vatan.R.string.ApplicationPreferences_needs_access_to_music_and_audio_permissions else org.msb.vatan.R.string.ApplicationPreferences_needs_access_to_storage_permissions)
    val permanentDenialText = getString(if (useAudio) org.msb.vatan.R.string.ApplicationPreferences_needs_access_to_music_and_audio_permissions_permanent else org.msb.vatan.R.string.ApplicationPreferences_needs_access_to_storage_permissions_permanent)
    val drawable = if (useAudio) org.msb.vatan.R.drawable.ic_music_48dp else org.msb.vatan.R.drawable.ic_sd_storage_48
    Permissions.with(this)
      .request(permission)
      .ifNecessary()
      .withRationaleDialog(rationaleText, drawable)
      .withPermanentDenialDialog(permanentDenialText)
      .onAllGranted { openRingtonePicker(effect) }
      .onAnyDenied {
        // On denial, the picker is not opened, and the rationale text is shown again as a short
        // snackbar.
        Snackbar.make(requireView(), rationaleText, Snackbar.LENGTH_SHORT).show()
      }
      .execute()
  }

  private fun openRingtonePicker(effect: NotificationsPreferenceEffect.PickRingtone) {
    // The picker offers Default and Silent entries. The existing URI preselects the current
    // choice, and the type and default URI come from the effect.
    val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
      .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
      .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
      .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, effect.type)
      .putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, effect.defaultUri)
      .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, effect.existingUri)
    // Picking the launcher by target is what routes the result back with the matching
    // RingtoneTarget.
    when (effect.target) {
      RingtoneTarget.MESSAGE -> messageRingtoneLauncher.launch(intent)
      RingtoneTarget.CALL -> callRingtoneLauncher.launch(intent)
    }
  }

  private fun onRingtoneResult(target: RingtoneTarget, resultCode: Int, data: Intent?) {
    // A cancelled picker or missing data leaves the setting untouched. The picked URI is null when
    // the user chooses Silent, and that null is passed on as is.
    if (resultCode == Activity.RESULT_OK && data != null) {
      val uri = IntentCompat.getParcelableExtra(data, RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri::class.java)
      viewModel.onRingtonePicked(target, uri)
    }
  }

  private fun openAppNotificationSettings() {
    // NEW_TASK is added and the package extra tells the system which app's notification settings
    // to show.
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
    try {
      startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      // Devices without this settings activity get a log entry and a toast instead of a crash.
      Log.w("NotificationsPrefFrag", "App notification settings activity not found", e)
      Toast.makeText(
        requireContext(),
        org.msb.vatan.R.string.NotificationChannels__no_activity_available_to_open_notification_channel_settings,
        Toast.LENGTH_SHORT
      ).show()
    }
  }

  companion object {
    /**
     * Reads the stored preference directly, without the ViewModel, so it can be called from
     * outside this fragment. For example, with notifications enabled it returns the On string.
     */
    fun getSummary(context: Context): CharSequence {
      val enabled = TextSecurePreferences.isNotificationsEnabled(context)
      return context.getString(
        if (enabled) org.msb.vatan.R.string.ApplicationPreferences_On
        else org.msb.vatan.R.string.ApplicationPreferences_Off
      )
    }
  }
}
