/*
 * Loads each network's media download settings from preferences into a state flow and turns row
 * taps into dialogs or one-time effects. State starts with an empty environment, and init then
 * reads all three networks on Dispatchers.IO and swaps them in. Until that read lands, settingsFor
 * falls back to parsed defaults. Confirming a dialog writes both preference strings, merges the
 * new settings into state and clears the dialog. Reads and writes both get their key pairs from
 * keysFor, so each network always uses the same two strings.
 */
package org.velreno.securesms.preferences.presentation.datastorage

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.util.TextSecurePreferences

/**
 * Owns the Data and Storage screen's device-specific state. The initial preference
 * read runs on Dispatchers.IO.
 */
class DataAndStorageViewModel : ViewModel() {

  /**
   * With an empty mediaSettings map, every summary in uiState is MediaSummary.None until the
   * initial read completes.
   */
  private val _state = MutableStateFlow(DataAndStorageScreenState(environment = EMPTY_ENVIRONMENT))

  /** Composition state. */
  val state: StateFlow<DataAndStorageScreenState> = _state.asStateFlow()

  /**
   * trySend never suspends the caller, and effects sent before anyone collects wait in the buffer.
   * receiveAsFlow hands each effect to one collector only.
   */
  private val _effects = Channel<DataStorageEffect>(Channel.BUFFERED)

  /** One-time effects. */
  val effects: Flow<DataStorageEffect> = _effects.receiveAsFlow()

  init {
    viewModelScope.launch(Dispatchers.IO) {
      val env = readEnvironment()
      // copy replaces only the environment, so a dialog opened while the read was running stays
      // open.
      _state.update { it.copy(environment = env.copy(mediaSettings = env.mediaSettings + it.environment.mediaSettings)) }
    }
  }

  /**
   * Dispatches a row tap. Exhaustive: adding a [DataStorageRowId] breaks the build until handled.
   */
  fun onRowClick(rowId: DataStorageRowId) {
    when (rowId) {
      DataStorageRowId.MANAGE_STORAGE -> _effects.trySend(DataStorageEffect.OpenStorageManagement)
      DataStorageRowId.MEDIA_MOBILE -> openDialog(DataStorageDialog.MediaDownload(MediaDownloadNetwork.MOBILE))
      DataStorageRowId.MEDIA_WIFI -> openDialog(DataStorageDialog.MediaDownload(MediaDownloadNetwork.WIFI))
      DataStorageRowId.MEDIA_ROAMING -> openDialog(DataStorageDialog.MediaDownload(MediaDownloadNetwork.ROAMING))
    }
  }

  fun onDismissDialog() {
    _state.update { it.copy(openDialog = null) }
  }

  /** Resolves the current [MediaDownloadSettings] for [network] from composition state, falling back to defaults. */
  fun settingsFor(network: MediaDownloadNetwork): MediaDownloadSettings {
    // The fallback covers the window before init finishes, when the map is still empty. For
    // example, ROAMING then parses its default tokens with limits "5,5,5,5,5".
    return _state.value.environment.mediaSettings[network] ?: defaultSettings(network)
  }

  /** Persists [settings] via [network]'s preference keys, updates composition state and closes the dialog. */
  fun onMediaDownloadConfirmed(network: MediaDownloadNetwork, settings: MediaDownloadSettings) {
    val keys = keysFor(network)
    // Tokens and limits are stored as two separate string preferences, written on the calling
    // thread before state changes.
    TextSecurePreferences.setStringPreference(context, keys.tokensKey, settings.serializeTokens())
    TextSecurePreferences.setStringPreference(context, keys.limitsKey, settings.serializeLimits())
    // Adding the pair overwrites this network's entry and leaves the other networks' settings
    // untouched.
    updateEnvironment { it.copy(mediaSettings = it.mediaSettings + (network to settings)) }
    onDismissDialog()
  }

  fun openDialog(dialog: DataStorageDialog) {
    _state.update { it.copy(openDialog = dialog) }
  }

  private fun updateEnvironment(
    transform: (DataAndStorageEnvironment) -> DataAndStorageEnvironment
  ) {
    _state.update { it.copy(environment = transform(it.environment)) }
  }

  fun readEnvironment(): DataAndStorageEnvironment {
    return DataAndStorageEnvironment(
      mediaSettings = MediaDownloadNetwork.entries.associateWith(::readSettings)
    )
  }

  fun readSettings(network: MediaDownloadNetwork): MediaDownloadSettings {
    val keys = keysFor(network)
    val rawTokens = TextSecurePreferences.getStringPreference(
      context,
      keys.tokensKey,
      defaultTokensRaw(network)
    )
    val rawLimits = TextSecurePreferences.getStringPreference(
      context,
      keys.limitsKey,
      "5,5,5,5,5"
    )
    // The fallback list depends on the network: ROAMING gets SHORT_LIMITS_DEFAULTS and every other
    // network gets SHORT_LIMITS_ZEROS.
    return MediaDownloadSettings.parse(
      tokensRaw = rawTokens,
      limitsRaw = rawLimits,
      shortLimitsFallback = shortLimitsFallback(network)
    )
  }

  fun defaultSettings(network: MediaDownloadNetwork): MediaDownloadSettings {
    return MediaDownloadSettings.parse(
      tokensRaw = defaultTokensRaw(network),
      limitsRaw = "5,5,5,5,5",
      shortLimitsFallback = shortLimitsFallback(network)
    )
  }

  /**
   * The context is resolved on every access rather than held by the ViewModel.
   */
  private val context: Context
    get() = ApplicationDependencies.getApplication()

  data class PreferenceKeys(
    val tokensKey: String,
    val limitsKey: String
  )

  companion object {
    private val EMPTY_ENVIRONMENT = DataAndStorageEnvironment(mediaSettings = emptyMap())

    // The when is exhaustive, so a new network must get its own key pair before the build
    // succeeds.
    fun keysFor(network: MediaDownloadNetwork): PreferenceKeys = when (network) {
      MediaDownloadNetwork.MOBILE -> PreferenceKeys(
        tokensKey = "pref_media_download_type_mobile",
        limitsKey = "pref_attachment_download_length_mobile"
      )

      MediaDownloadNetwork.WIFI -> PreferenceKeys(
        tokensKey = "pref_media_download_type_wifi",
        limitsKey = "pref_attachment_download_length_wifi"
      )

      MediaDownloadNetwork.ROAMING -> PreferenceKeys(
        tokensKey = "pref_media_download_type_roaming",
        limitsKey = "pref_attachment_download_length_roaming"
      )
    }

    fun defaultTokensRaw(network: MediaDownloadNetwork): String = when (network) {
      MediaDownloadNetwork.MOBILE, MediaDownloadNetwork.WIFI ->
        "image,audio,video,documents,location"

      MediaDownloadNetwork.ROAMING -> ""
    }

    fun shortLimitsFallback(network: MediaDownloadNetwork): List<Int> = when (network) {
      MediaDownloadNetwork.ROAMING -> MediaDownloadSettings.SHORT_LIMITS_DEFAULTS
      else -> MediaDownloadSettings.SHORT_LIMITS_ZEROS
    }
  }
}
