/*
 * Backs the privacy settings screen by reading the stored preferences into one environment
 * snapshot kept in a state flow. Each toggle writes its preference and then patches that snapshot.
 * Row clicks send one-time navigation effects through a channel. All storage work runs on a
 * single-lane IO dispatcher, so a write and the state patch that follows it never interleave with
 * another launched block. Until refresh has filled the environment, patches leave the state
 * untouched.
 */
package org.velreno.securesms.preferences.presentation.privacy

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.velreno.securesms.crypto.MasterSecretUtil
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.MultiDeviceReadReceiptUpdateJob
import org.velreno.securesms.service.KeyCachingService
import org.velreno.securesms.util.ServiceUtil
import org.velreno.securesms.util.TextSecurePreferences

class PrivacyPreferenceViewModel : ViewModel() {
  private val _state = MutableStateFlow(PrivacyPreferenceScreenState())
  val state: StateFlow<PrivacyPreferenceScreenState> = _state.asStateFlow()

  /**
   * Buffered, so effects sent before the screen starts collecting wait in the buffer instead of
   * being dropped, until the buffer fills; receiveAsFlow hands each effect to only one collector.
   */
  private val _effects = Channel<PrivacyPreferenceEffect>(Channel.BUFFERED)
  val effects: Flow<PrivacyPreferenceEffect> = _effects.receiveAsFlow()

  /**
   * Allows at most one launched block to run at a time; these blocks never suspend, so each runs
   * to completion before the next starts.
   */
  private val serial = Dispatchers.IO.limitedParallelism(1)

  /**
   * Read again on every access from the application object, so no Activity is held.
   */
  internal val context: Context
    get() = ApplicationDependencies.getApplication()

  /**
   * Reads every preference off the main thread and, if isScreenLockForcedOff rejects the stored
   * screen lock, clears that preference before publishing the snapshot.
   */
  fun refresh() {
    viewModelScope.launch(serial) {
      val environment = readEnvironment()
      if (environment.screenLock && environment.isScreenLockForcedOff()) {
        TextSecurePreferences.setScreenLockEnabled(context, false)
      }
      _state.update { it.copy(environment = environment) }
    }
  }

  /**
   * Only the four switch rows act here; any other id is ignored.
   */
  fun onToggle(rowId: PrivacyPreferenceRowId, checked: Boolean) {
    when (rowId) {
      PrivacyPreferenceRowId.SCREEN_LOCK,
      PrivacyPreferenceRowId.INCOGNITO_KEYBOARD,
      PrivacyPreferenceRowId.ALWAYS_RELAY_CALLS,
      PrivacyPreferenceRowId.READ_RECEIPTS -> {
        // Screen lock needs a secure keyguard, so point the user to the system protection
        // settings when none is set up.
        if (rowId == PrivacyPreferenceRowId.SCREEN_LOCK) {
          // Read synchronously on the caller's thread, so before the first refresh (null
          // environment) no protection prompt is sent, though the preference write below still
          // runs.
          val environment = _state.value.environment
          if (environment != null && !environment.keyguardSecure) {
            _effects.trySend(PrivacyPreferenceEffect.OpenProtectionBlocking)
          }
        }
        // The write and the snapshot patch share one serial block, so the state shows what was
        // stored.
        viewModelScope.launch(serial) {
          when (rowId) {
            PrivacyPreferenceRowId.SCREEN_LOCK -> {
              TextSecurePreferences.setScreenLockEnabled(context, checked)
              // Sent only after the flag is stored, with an action intent that tells
              // KeyCachingService the screen lock setting changed.
              context.startService(
                Intent(context, KeyCachingService::class.java)
                  .setAction("org.msb.vatan.service.action.LOCK_ENABLED_EVENT")
              )
            }

            PrivacyPreferenceRowId.INCOGNITO_KEYBOARD -> {
              TextSecurePreferences.setIncognitoKeyboardEnabled(context, checked)
            }

            PrivacyPreferenceRowId.ALWAYS_RELAY_CALLS -> {
              TextSecurePreferences.setTurnOnlyPref(context, checked)
            }

            PrivacyPreferenceRowId.READ_RECEIPTS -> {
              TextSecurePreferences.setReadReceiptsEnabled(context, checked)
              // Sync the read-receipt setting to linked devices.
              ApplicationDependencies.getJobManager().add(MultiDeviceReadReceiptUpdateJob(checked))
            }

            else -> {}
          }

          // Uses withToggle on the current snapshot; with a null environment nothing changes.
          updateEnvironment { environment -> environment.withToggle(rowId, checked) }
        }
      }

      else -> {
      }
    }
  }

  /**
   * The timeout picker and blocked contacts open at once; the passphrase check reads storage, so
   * it runs on the serial dispatcher and chooses between the change screen and a toast.
   */
  fun onRowClick(rowId: PrivacyPreferenceRowId) {
    when (rowId) {
      PrivacyPreferenceRowId.SCREEN_LOCK_TIMEOUT -> {
        _effects.trySend(PrivacyPreferenceEffect.OpenScreenLockTimeoutPicker)
      }

      PrivacyPreferenceRowId.CHANGE_PASSPHRASE -> {
        viewModelScope.launch(serial) {
          if (MasterSecretUtil.isPassphraseInitialized(context)) {
            _effects.trySend(PrivacyPreferenceEffect.OpenChangePassphrase)
          } else {
            _effects.trySend(PrivacyPreferenceEffect.ShowPassphraseNotSetToast)
          }
        }
      }

      PrivacyPreferenceRowId.BLOCKED_CONTACTS -> {
        _effects.trySend(PrivacyPreferenceEffect.OpenBlockedContacts)
      }

      else -> {
      }
    }
  }

  /**
   * The picked value goes through screenLockTimeoutSecondsOf on the caller's thread, and the same
   * seconds value is both stored and put in the snapshot.
   */
  fun onScreenLockTimeoutPicked(timeout: Long) {
    val timeoutSeconds = screenLockTimeoutSecondsOf(timeout)
    viewModelScope.launch(serial) {
      TextSecurePreferences.setScreenLockTimeout(context, timeoutSeconds)
      updateEnvironment { it.copy(screenLockTimeoutSeconds = timeoutSeconds) }
    }
  }

  /**
   * Runs transform only when an environment exists, so changes made before the first refresh reach
   * storage but not the state until refresh reads them again.
   */
  internal fun updateEnvironment(
    transform: (PrivacyPreferenceEnvironment) -> PrivacyPreferenceEnvironment
  ) {
    _state.update { current ->
      current.copy(environment = current.environment?.let(transform))
    }
  }

  /**
   * Does blocking reads and keyguard queries, so callers here run it on the serial IO dispatcher.
   * Some fields are fixed: compulsoryProtection, alwaysLockScreen and blockedContactsVisible are
   * always false, and alwaysRelayCallsVisible is always true. changePassphraseVisible needs LDAP
   * reset enabled and no guest login; for example, LDAP reset on with a guest login gives false.
   */
  fun readEnvironment(): PrivacyPreferenceEnvironment {
    return PrivacyPreferenceEnvironment(
      screenLock = TextSecurePreferences.isScreenLockPreferenceEnabled(context),
      screenLockTimeoutSeconds = TextSecurePreferences.getScreenLockTimeout(context),
      passwordDisabled = TextSecurePreferences.isPasswordDisabled(context),
      keyguardSecure = ServiceUtil.getKeyguardManager(context).isKeyguardSecure,
      compulsoryProtection = false,
      alwaysLockScreen = false,
      forcePasswordProtection = TextSecurePreferences.isForcePasswordProtectionEnabled(context),
      changePassphraseVisible =
        TextSecurePreferences.isLDAPResetPasswordEnabled(context) &&
          !TextSecurePreferences.isGuestLogin(context),
      incognitoKeyboard = TextSecurePreferences.isIncognitoKeyboardEnabled(context),
      alwaysRelayCalls = TextSecurePreferences.isTurnOnly(context),
      alwaysRelayCallsVisible = true,
      blockedContactsVisible = false,
      readReceipts = TextSecurePreferences.isReadReceiptsEnabled(context),
      readReceiptsVisible = TextSecurePreferences.isReadReceiptToggleEnabled(context)
    )
  }
}
