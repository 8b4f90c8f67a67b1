/*
 * Loads the three appearance values from preferences into a state flow, opens a dialog for a
 * tapped choice and, on selection, updates state at once before persisting the value on a
 * single-threaded IO dispatcher. Until refresh has stored an environment, clicks and selections do
 * nothing, since both return early while environment is null. Refresh reads and preference writes
 * share that dispatcher, so they run one at a time.
 */
package org.velreno.securesms.preferences.presentation.appearance

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.util.TextSecurePreferences

/**
 * ViewModel for the appearance preference screen: theme, language and message text size.
 *
 * All settings are read from and written to [TextSecurePreferences].
 * Writes are applied to [state] first and persisted on a serial dispatcher.
 */
class AppearancePreferenceViewModel : ViewModel() {

  private val _state = MutableStateFlow(AppearancePreferenceScreenState())
  val state: StateFlow<AppearancePreferenceScreenState> = _state.asStateFlow()

  /**
   * A parallelism of one means the preference reads in refresh and the writes in onChoiceSelected
   * never overlap.
   */
  private val serial = Dispatchers.IO.limitedParallelism(1)

  /** Reloads the displayed values from preferences. */
  fun refresh() {
    viewModelScope.launch(serial) {
      val environment = readEnvironment()
      _state.update { it.copy(environment = environment) }
    }
  }

  fun onChoiceClick(choice: AppearanceChoice) {
    val environment = _state.value.environment ?: return
    _state.update { it.copy(openDialog = AppearanceChoiceDialogState(choice, environment.valueOf(choice))) }
  }

  fun onChoiceSelected(choice: AppearanceChoice, value: String) {
    val environment = _state.value.environment ?: return
    // The dialog closes before the equality check, so picking the current value again still
    // dismisses it without writing anything.
    onDismissDialog()

    if (environment.valueOf(choice) == value) {
      return
    }

    _state.update { it.copy(environment = environment.with(choice, value)) }

    viewModelScope.launch(serial) {
      when (choice) {
        AppearanceChoice.THEME -> TextSecurePreferences.setTheme(context, value)
        AppearanceChoice.LANGUAGE -> TextSecurePreferences.setLanguage(context, value)
        // Text size has no dedicated setter here, so it is written under its raw key.
        // readEnvironment reads it back as a number and stores its string form.
        AppearanceChoice.TEXT_SIZE -> TextSecurePreferences.setStringPreference(context, "pref_message_body_text_size", value)
      }
    }
  }

  fun onDismissDialog() {
    _state.update { it.copy(openDialog = null) }
  }

  fun readEnvironment(): AppearancePreferenceEnvironment =
    AppearancePreferenceEnvironment(
      theme = TextSecurePreferences.getTheme(context),
      language = TextSecurePreferences.getLanguage(context),
      textSize = TextSecurePreferences.getMessageBodyTextSize(context).toString()
    )

  private val context: Context get() = ApplicationDependencies.getApplication()
}
