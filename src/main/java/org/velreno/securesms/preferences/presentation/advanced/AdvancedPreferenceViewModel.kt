/*
 * Holds the advanced settings screen state in a StateFlow and sends one-shot actions (navigation,
 * toasts, permission requests, restart) through a channel read as a flow. UI callbacks update the
 * state first so the screen reacts at once, then write preferences or enqueue jobs on a
 * one-at-a-time IO dispatcher, so writes run in call order. Dialogs share a single openDialog
 * slot: confirm handlers read the open dialog, clear it, then act on the values it carried. The
 * version check runs through checkVersion, onVersionChosen, onVersionStorageGranted and
 * onVersionUpdateConfirmed, with the fetched VersionInfo cached between steps.
 */
package org.velreno.securesms.preferences.presentation.advanced

import android.content.Context
import android.os.Environment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.msb.vatan.R
import org.velreno.securesms.broadcast.StartLocationServiceListener
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.MessageLogSharingJob
import org.velreno.securesms.jobs.RefreshPreKeysJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.push.AccountManagerFactory
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.StorageUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.Util
import org.velreno.securesms.v2.base.FlavorsValue
import org.whispersystems.signalservice.internal.push.VersionInfo

/**
 * Advanced settings UI state holder.
 */
class AdvancedPreferenceViewModel : ViewModel() {

  private val _state = MutableStateFlow(AdvancedPreferenceScreenState())
  val state: StateFlow<AdvancedPreferenceScreenState> = _state.asStateFlow()

  /**
   * With a buffer, trySend drops an effect only when the buffer is full, and receiveAsFlow hands
   * each effect to a single collector.
   */
  private val _effects = Channel<AdvancedPreferenceEffect>(Channel.BUFFERED)
  val effects: Flow<AdvancedPreferenceEffect> = _effects.receiveAsFlow()

  /**
   * limitedParallelism(1) runs blocks launched here one at a time, so rapid toggles persist in the
   * order they were made.
   */
  private val serial = Dispatchers.IO.limitedParallelism(1)

  /**
   * Written on an IO thread in checkVersion and read later by onVersionStorageGranted, which may
   * run on another thread.
   */
  @Volatile private var versionInfo: VersionInfo? = null

  private val context: Context get() = ApplicationDependencies.getApplication()

  /**
   * Reads every preference off the main thread and replaces the whole environment snapshot; until
   * this has run, updateEnvironment has nothing to transform.
   */
  fun refresh() {
    viewModelScope.launch(serial) {
      val snapshot = readEnvironment()
      _state.update { it.copy(environment = snapshot) }
    }
  }

  fun onToggle(rowId: AdvancedPreferenceRowId, checked: Boolean) {
    when (rowId) {
      AdvancedPreferenceRowId.BETA_USER,
      AdvancedPreferenceRowId.SENTRY_LOGS,
      AdvancedPreferenceRowId.MESSAGE_LOG_SHARING,
      AdvancedPreferenceRowId.LOCATION_TRACK -> {
        // The state changes before the preference is written, so the switch moves immediately even
        // though persistence happens later on serial.
        updateEnvironment { it.withToggle(rowId, checked) }
        viewModelScope.launch(serial) {
          when (rowId) {
            AdvancedPreferenceRowId.BETA_USER -> TextSecurePreferences.setBetaUserEnabled(context, checked)
            AdvancedPreferenceRowId.SENTRY_LOGS -> TextSecurePreferences.setSentryEnabled(context, checked)
            AdvancedPreferenceRowId.MESSAGE_LOG_SHARING -> {
              // The preference is written and a MessageLogSharingJob is queued only on a real
              // change, so repeating the same value queues no duplicate job.
              if (checked != TextSecurePreferences.isMessageLogSharing(context)) {
                TextSecurePreferences.setMessageLogSharing(context, checked)
                ApplicationDependencies.getJobManager().add(MessageLogSharingJob(checked))
              }
            }
            AdvancedPreferenceRowId.LOCATION_TRACK -> {
              TextSecurePreferences.setOptionalLocationTrack(context, checked)
              // Turning tracking on only stores the flag; turning it off also cancels the location
              // service listener.
              if (!checked) StartLocationServiceListener.cancel(context)
            }
            else -> Unit
          }
        }
      }
      AdvancedPreferenceRowId.DISABLE_INTERNET -> {
        // This toggle is not applied here: the requested value rides in the confirm dialog and
        // takes effect in onInternetConfirmed.
        _state.update { it.copy(openDialog = AdvancedPreferenceDialog.InternetConfirm(checked)) }
      }
      else -> Unit
    }
  }

  fun onRowClick(rowId: AdvancedPreferenceRowId) {
    when (rowId) {
      AdvancedPreferenceRowId.VERSION_UPDATE -> checkVersion()
      AdvancedPreferenceRowId.REFRESH_PREKEY ->
        _state.update { it.copy(openDialog = AdvancedPreferenceDialog.RefreshPrekeyConfirm) }
      AdvancedPreferenceRowId.EXPORT_CHATS ->
        _effects.trySend(AdvancedPreferenceEffect.OpenExportChats)
      AdvancedPreferenceRowId.DEVICE_SETTINGS ->
        _effects.trySend(AdvancedPreferenceEffect.OpenDeviceSettings)
      else -> Unit
    }
  }

  fun onDismissDialog() = _state.update { it.copy(openDialog = null) }

  fun onRefreshPrekeyConfirmed() {
    onDismissDialog()
    viewModelScope.launch(serial) {
      ApplicationDependencies.getJobManager().add(RefreshPreKeysJob(true))
      // The toast follows enqueueing the job, not its completion.
      _effects.trySend(AdvancedPreferenceEffect.ShowToast(AdvancedPreferenceToast.PROCESS_COMPLETED))
    }
  }

  fun onInternetConfirmed() {
    // Returns without effect if the confirm dialog was already dismissed or replaced, so a
    // repeated call cannot apply the change twice.
    val dialog = _state.value.openDialog as? AdvancedPreferenceDialog.InternetConfirm ?: return
    onDismissDialog()
    updateEnvironment { it.withToggle(AdvancedPreferenceRowId.DISABLE_INTERNET, dialog.disable) }
    viewModelScope.launch(serial) {
      // The blocking write finishes before RestartApp is sent, so the restarted app reads the new
      // value.
      TextSecurePreferences.setInternetConnectionDisabledBlocking(context, dialog.disable)
      _effects.trySend(AdvancedPreferenceEffect.RestartApp)
    }
  }

  /**
   * If storage is not writable, the UI is asked for permission and is expected to call
   * onVersionStorageGranted with the same channel afterwards.
   */
  fun onVersionChosen(channel: VersionChannel) {
    onDismissDialog()
    if (StorageUtil.canWriteToMediaStore()) {
      onVersionStorageGranted(channel)
    } else {
      _effects.trySend(AdvancedPreferenceEffect.RequestStoragePermission(channel))
    }
  }

  fun onVersionStorageGranted(channel: VersionChannel) {
    // Depends on the VersionInfo cached by checkVersion; with none cached it does nothing.
    val versions = versionInfo ?: return
    viewModelScope.launch(serial) {
      val serverVersion = when (channel) {
        VersionChannel.STABLE -> versions.minimumValidVersion
        VersionChannel.TEST -> versions.version
      }
      // Only a strictly greater server version counts as an update; an equal version is treated as
      // up to date.
      val isUpdateAvailable = Util.versionCompare(serverVersion, "2.1.0.50") > 0
      val prompt = versionUpdatePromptOf(channel, isUpdateAvailable, downloadedApkOf(serverVersion).exists())
      if (prompt == null) {
        _effects.trySend(AdvancedPreferenceEffect.ShowToast(AdvancedPreferenceToast.UP_TO_DATE))
      } else {
        // The update dialog opens only if the slot is still empty, so it never replaces a dialog
        // opened while this block ran.
        _state.update { current ->
          if (current.openDialog == null) {
            current.copy(openDialog = AdvancedPreferenceDialog.VersionUpdateConfirm(channel, prompt))
          } else {
            current
          }
        }
      }
    }
  }

  fun onVersionUpdateConfirmed() {
    val dialog = _state.value.openDialog as? AdvancedPreferenceDialog.VersionUpdateConfirm ?: return
    onDismissDialog()
    _effects.trySend(AdvancedPreferenceEffect.OpenVersionUpdate(dialog.channel))
  }

  fun checkVersion() {
    // Any open dialog, including VersionLoading, blocks a second fetch.
    if (_state.value.openDialog != null) return
    _state.update { it.copy(openDialog = AdvancedPreferenceDialog.VersionLoading) }
    viewModelScope.launch(Dispatchers.IO) {
      // A successful response is also saved as JSON in preferences; an IOException becomes null,
      // while other exceptions are not caught here.
      val version: VersionInfo? = try {
        AccountManagerFactory
          .createManager(context)
          .versionInfo
          ?.also { TextSecurePreferences.setLastApkVersionOnServer(context, JsonUtils.toJson(it)) }
      } catch (e: IOException) {
        Log.w(TAG, "Version info could not be fetched", e)
        null
      }
      versionInfo = version
      // Both versions are required: a response carrying version but no minimumValidVersion is
      // reported as a connection error.
      if (version?.minimumValidVersion == null || version.version == null) {
        onDismissDialog()
        _effects.trySend(AdvancedPreferenceEffect.ShowToast(AdvancedPreferenceToast.CONNECTION_ERROR))
      } else {
        _state.update { current ->
          current.copy(
            openDialog = AdvancedPreferenceDialog.VersionChoice(
              version.minimumValidVersion,
              version.version,
            ),
          )
        }
      }
    }
  }

  fun updateEnvironment(transform: (AdvancedPreferenceEnvironment) -> AdvancedPreferenceEnvironment) {
    // The transform is skipped while environment is null.
    _state.update { current -> current.copy(environment = current.environment?.let(transform)) }
  }

  /**
   * For an app name "App" and version "1.0" this gives <external storage>/App/App-1.0.apk.
   */
  fun downloadedApkOf(version: String): File {
    val name = context.getString(R.string.app_name)
    val dir = Environment.getExternalStorageDirectory().absolutePath + File.separator + name
    return File(dir, "$name-$version.apk")
  }

  /**
   * Several flags are fixed constants; showLocationTrack also requires that FlavorsValue does not
   * equal the given flavor string.
   */
  fun readEnvironment() = AdvancedPreferenceEnvironment(
    betaUser = TextSecurePreferences.isBetaUserEnabled(context),
    betaVisible = true,
    sentryLogs = TextSecurePreferences.isSentryEnabled(context),
    sentryVisible = false,
    messageLogSharing = TextSecurePreferences.isMessageLogSharing(context),
    internetDisabled = TextSecurePreferences.isInternetConnectionDisabled(context),
    internetVisible = true,
    locationTrack = TextSecurePreferences.isOptionalLocationTrackActive(context),
    locationVisible = TextSecurePreferences.isLocationTrackToggleEnabled(context) && !FlavorsValue.equals("vatan"),
    exportVisible = TextSecurePreferences.isExportChatAsHtmlEnabled(context),
  )

  companion object {
    private const val TAG = "AdvancedPreferenceVM"
  }
}
