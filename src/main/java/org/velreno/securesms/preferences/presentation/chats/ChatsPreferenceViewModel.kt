/*
 * Holds the chats preference screen state, reads the persisted settings into it, and turns row
 * taps into either one-shot navigation effects or persisted toggle writes. refresh must run first:
 * until it publishes an environment, the state carries none and toggle taps are ignored. Both
 * refresh and toggle run on a single-slot IO dispatcher, so settings reads and writes never
 * overlap, and the StateFlow is updated only after the setter for the new value has been called.
 */
package org.velreno.securesms.preferences.presentation.chats

import android.content.Context

import androidx.annotation.WorkerThread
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

import org.prisanex.call.pref.CallPreferencesProviderHolder
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.TextSecurePreferences

/**
 * ViewModel for the Chats preferences screen.
 */
class ChatsPreferenceViewModel : ViewModel() {

    private val _state = MutableStateFlow(ChatsPreferenceScreenState())
    val state: StateFlow<ChatsPreferenceScreenState> = _state.asStateFlow()

    /**
     * Buffered so trySend from the main thread does not suspend; receiveAsFlow hands each effect
     * to one collector only, and an effect sent with no collector waits in the buffer until one
     * subscribes.
     */
    private val _effects = Channel<ChatsPreferenceEffect>(Channel.BUFFERED)
    val effects: Flow<ChatsPreferenceEffect> = _effects.receiveAsFlow()

    /**
     * This will ensure that all coroutine jobs that modify the preferences will always complete in the order that they are launched in.
     */
    private val serial = Dispatchers.IO.limitedParallelism(1)

    private val context: Context
        get() = ApplicationDependencies.getApplication()

    /** Re-reads all settings off the main thread and republishes the environment. */
    fun refresh() {
        viewModelScope.launch(serial) {
            val environment = readEnvironment()

            // copy constructs a new screen state, which recomputes uiState from the new
            // environment.
            _state.update { it.copy(environment) }
        }
    }

    /**
     * Tap on a row. Navigation rows emit an effect carrying the row id. Toggle rows flip their persisted
     * boolean via [toggle]
     */
    fun onRowClick(rowId: ChatsPreferenceRowId) {
        when (rowId) {
            ChatsPreferenceRowId.AUTO_REPLY,
            ChatsPreferenceRowId.BACKUPS,
            ChatsPreferenceRowId.BOT -> _effects.trySend(ChatsPreferenceEffect.Navigate(rowId))

            ChatsPreferenceRowId.ENTER_SENDS,
            ChatsPreferenceRowId.SYSTEM_EMOJI,
            ChatsPreferenceRowId.SOFTWARE_AEC,
            ChatsPreferenceRowId.NOISE_ISOLATION -> toggle(rowId)
        }
    }

    /** Flip a toggle row and persist the new value. */
    fun toggle(id: ChatsPreferenceRowId) {
        viewModelScope.launch(serial) {
            // Null until refresh has published, so a tap arriving before the first read does
            // nothing; the next line also returns for a non-toggle id.
            val current = _state.value.environment ?: return@launch
            val currentValue = current.toggleValue(id) ?: return@launch
            // The block never suspends, so with one worker each tap runs to completion before the
            // next starts and reads what the previous tap published: starting from true, the first
            // tap writes false and the second reads false and writes true.
            val newValue = !currentValue

            if (id == ChatsPreferenceRowId.SOFTWARE_AEC) {
                Log.i(TAG, "[CALL] Software AEC manually set to: $newValue")
            }

            when (id) {
                ChatsPreferenceRowId.ENTER_SENDS -> TextSecurePreferences.setEnterSendsEnabled(context, newValue)
                ChatsPreferenceRowId.SYSTEM_EMOJI -> TextSecurePreferences.setSystemEmojiPreferred(context, newValue)
                ChatsPreferenceRowId.SOFTWARE_AEC -> TextSecurePreferences.setShouldUseSoftwareAec(context, newValue)
                ChatsPreferenceRowId.NOISE_ISOLATION -> TextSecurePreferences.setAdvancedNoiseIsolationEnabled(context, newValue)
                else -> {}
            }
            // The environment is patched locally rather than re-read, so the screen reflects
            // newValue without another pass through readEnvironment.
            _state.update { it.copy(environment = current.withToggle(id, newValue)) }
        }
    }

    /**
     * Runs on the `limitedParallelism(1)` [serial] dispatcher for
     * read-after-write consistency with [toggle] (the writes above).
     */
    @WorkerThread
    fun readEnvironment(): ChatsPreferenceEnvironment {
        val callProvider = CallPreferencesProviderHolder.requireProvider()
        return ChatsPreferenceEnvironment(
            autoReplyVisible = TextSecurePreferences.isAutoReplyMessageActive(context),
            botVisible = TextSecurePreferences.isBotMessageEnabled(context),
            enterSends = TextSecurePreferences.isEnterSendsEnabled(context),
            systemEmoji = TextSecurePreferences.isSystemEmojiPreferred(context),
            softwareAec = callProvider.shouldUseSoftwareAec(context),
            softwareAecDefault = callProvider.getDefaultShouldUseSoftwareAec(),
            noiseIsolation = TextSecurePreferences.isAdvancedNoiseIsolationEnabled(context)
        )
    }

    companion object {
        private const val TAG = "ChatsPreferenceVM"
    }
}
