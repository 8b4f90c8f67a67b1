/*
 * Turns a preference environment into one display row per choice, and maps each choice to its
 * field both to read it and to build an updated copy.
 */
package org.velreno.securesms.preferences.presentation.appearance

data class AppearancePreferenceUiState(val choiceRows: List<AppearanceChoiceRow>)

/**
 * Rows follow AppearanceChoice.entries declaration order, one row for each choice.
 */
fun buildAppearancePreferenceState(environment: AppearancePreferenceEnvironment) = AppearancePreferenceUiState(
  choiceRows = AppearanceChoice.entries.map { choice ->
    AppearanceChoiceRow(choice, environment.valueOf(choice))
  }
)

fun AppearancePreferenceEnvironment.valueOf(choice: AppearanceChoice): String = when (choice) {
  AppearanceChoice.THEME -> theme
  AppearanceChoice.LANGUAGE -> language
  AppearanceChoice.TEXT_SIZE -> textSize
}

fun AppearancePreferenceEnvironment.with(choice: AppearanceChoice, value: String) = when (choice) {
  AppearanceChoice.THEME -> copy(theme = value)
  AppearanceChoice.LANGUAGE -> copy(language = value)
  AppearanceChoice.TEXT_SIZE -> copy(textSize = value)
}
