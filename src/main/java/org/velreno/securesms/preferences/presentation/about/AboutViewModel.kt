/*
 * Holds the state of the About preferences screen and turns row clicks into dialogs and toast
 * commands. The first state is built once, at construction, from readEnvironment, which gathers
 * app, device, server and license details. After that, only the dialog field of the state changes.
 * Taps on the package-name row go through DebugMenuTapCounter, whose result picks a countdown
 * toast, a password dialog or turning the debug screen off. Toasts travel through a buffered
 * channel read as a Flow, so each command is received once and never replayed like state.
 */
package org.velreno.securesms.preferences.presentation.about

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.widget.Toast
import androidx.lifecycle.ViewModel
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import org.msb.vatan.R
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.license.LicenseEvaluator
import org.velreno.securesms.license.LicenseToken
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.base.FlavorsValue
import org.whispersystems.signalservice.internal.push.VersionInfo
import org.whispersystems.signalservice.internal.util.JsonUtil

class AboutViewModel : ViewModel() {

  /**
   * Looked up on every access, so the view model keeps no Context reference of its own.
   */
  private val context: Context
    get() = ApplicationDependencies.getApplication()

  /**
   * Lives as long as the view model, so the tap streak is not reset when the screen is recreated.
   */
  val tapCounter = DebugMenuTapCounter()

  /**
   * readEnvironment runs during construction, so license, server and device values are read once
   * and not refreshed while the view model lives.
   */
  private val _state = MutableStateFlow(AboutScreenState(buildAboutState(readEnvironment())))
  val state: StateFlow<AboutScreenState> = _state.asStateFlow()

  /** Buffered channel of one-shot toast commands for the UI. */
  private val _toastCommands = Channel<ToastCommand>(Channel.BUFFERED)
  val toastCommands: Flow<ToastCommand> = _toastCommands.receiveAsFlow()

  fun onRowClick(rowId: AboutRowId) {
    // Rows not listed in this when do nothing on click.
    when (rowId) {
      AboutRowId.PACKAGE_NAME -> onPackageNameTapped()
      // A null result means the warning toast has already been sent, so no dialog opens.
      AboutRowId.VERSION_CHANGES -> openVersionChangesOrWarn()?.let(::openDialog)
      AboutRowId.PRIVACY_POLICY -> openDialog(AboutDialog.Html(context.getString(privacyPolicyUrlRes())))
      AboutRowId.CONSENT_TEXT -> openDialog(
        AboutDialog.Html(context.getString(R.string.bilgilendirme_metni_html_file))
      )

      else -> Unit
    }
  }

  fun onDismissDialog() {
    _state.update { it.copy(openDialog = null) }
  }

  /**
   * On a match the debug screen is enabled and the password dialog closes. On a mismatch the
   * dialog stays open for another attempt.
   */
  fun onDebugPasswordConfirm(password: String) {
    if (password == DEBUG_PIN) {
      TextSecurePreferences.setShowDebugScreen(context, true)
      showToast(context.getString(R.string.preferences__debug_screen_enabled), Toast.LENGTH_LONG)
      onDismissDialog()
    } else {
      showToast(context.getString(R.string.RegistrationActivity_wrong_password), Toast.LENGTH_LONG)
    }
  }

  fun onPackageNameTapped() {
    val wasShowing = TextSecurePreferences.showDebugScreen(context)
    // The preference is read before the tap is counted, so the counter can choose between
    // disabling and asking for a password.
    when (val tap = tapCounter.onTap(SystemClock.elapsedRealtime(), wasShowing)) {
      is DebugTapResult.Remaining -> {
        val resId = if (wasShowing)
          R.string.preferences__about__to_disable_screen
        else
          R.string.preferences__about__to_enable_screen
        showToast(context.getString(resId, tap.taps))
      }

      DebugTapResult.RequestPassword -> {
        // Cancel clears any countdown toast still showing before the password dialog appears.
        cancelToast()
        openDialog(AboutDialog.DebugPassword)
      }

      DebugTapResult.Disable -> {
        TextSecurePreferences.setShowDebugScreen(context, false)
        showToast(context.getString(R.string.preferences__debug_screen_disabled), Toast.LENGTH_LONG)
      }

      DebugTapResult.None -> Unit
    }
  }

  // Returns null and shows an error toast when no version changes are available.
  fun openVersionChangesOrWarn(): AboutDialog.VersionChanges? {
    // An empty list is handled like a failed read, so both lead to the error toast.
    val changes = readVersionChanges()?.takeIf { it.isNotEmpty() }
    if (changes == null) {
      showToast(context.getString(R.string.preferences__about__version_changes_error), Toast.LENGTH_LONG)
      return null
    }
    return AboutDialog.VersionChanges(changes)
  }

  fun openDialog(dialog: AboutDialog) {
    _state.update { it.copy(openDialog = dialog) }
  }

  fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
    // trySend does not suspend. If the buffer is full, the command is not delivered and the caller
    // is not blocked.
    _toastCommands.trySend(ToastCommand.Show(text, duration))
  }

  fun cancelToast() {
    _toastCommands.trySend(ToastCommand.Cancel)
  }

  /**
   * Any exception from the evaluator is logged and treated as no license, so the screen can still
   * be built.
   */
  fun readLicenseToken(): LicenseToken? = try {
    LicenseEvaluator.currentValidToken(context)
  } catch (e: Exception) {
    Log.w(TAG, e)
    null
  }

  fun formatLicenseExpiration(expMillis: Long): String {
    val formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
    val date = formatter.format(Date(expMillis))
    // With an expiry 36 hours ahead, remaining is 129,600,000 ms, which truncates to 1 day and
    // uses the plural text. At 10 hours ahead it is 0 days, which shows the expires-today text.
    val remaining = expMillis - System.currentTimeMillis()
    val days = TimeUnit.MILLISECONDS.toDays(remaining).toInt()
    val countdown = when {
      remaining <= 0 -> context.getString(R.string.preferences__about__license_expired)
      days >= 1 -> context.resources
        .getQuantityString(R.plurals.preferences__about__license_days_left, days, days)
      else -> context.getString(R.string.preferences__about__license_expires_today)
    }
    return "$date ($countdown)"
  }

  fun readVersionChanges(): List<String>? = try {
    val json = TextSecurePreferences.getLastApkVersionOnServer(context)
    // If parsing the stored server version info throws, the exception is logged and the result is
    // null.
    JsonUtil.fromJson(json, VersionInfo::class.java).validVersionChanges
  } catch (e: Exception) {
    Log.w(TAG, e)
    null
  }

  fun privacyPolicyUrlRes(): Int = when {
    FlavorsValue.equals("vatan") -> R.string.vatan_privacy_policy_html_file
    else -> R.string.privacy_policy_html_file
  }

  fun readEnvironment(): AboutEnvironment {
    val isZaptiyeFlavor = FlavorsValue.equals("zaptiye") ||
      FlavorsValue.equals("zaptiyeTest")
    val token = readLicenseToken()
    // The token's exp is multiplied by 1000 to give the milliseconds formatLicenseExpiration
    // expects. Without a token, the not-licensed text is used.
    return AboutEnvironment(
      appName = context.getString(R.string.app_name),
      versionName = "2.1.0.50",
      packageName = context.packageName,
      deviceBrand = Build.MANUFACTURER,
      deviceModel = Build.MODEL,
      androidVersion = Build.VERSION.RELEASE,
      baseUrl = TextSecurePreferences.getBaseUrl(context),
      fallbackUrl = "https://cdn.example:443",
      showServerIp = TextSecurePreferences.isShowServerIpAddressEnabled(context),
      privacyPolicyEnabled = true,
      consentTextEnabled = isZaptiyeFlavor,
      debugMenuEnabled = true,
      licenseUiEnabled = false,
      licenseId = token?.lid ?: "",
      licenseExpiration = token?.let { formatLicenseExpiration(it.exp * 1000L) }
        ?: context.getString(R.string.preferences__about__license_not_licensed),
    )
  }

  companion object {
    private const val DEBUG_PIN = "1234"
    private const val TAG = "AboutViewModel"
  }
}
