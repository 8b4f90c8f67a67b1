/*
 * Maps each AppearanceChoice to the string resource, drawable and test tag that label its row, and
 * to the pair of entry and value arrays its dialog offers. Every mapping is an exhaustive when, so
 * adding a choice fails to compile until each one is extended.
 */
package org.velreno.securesms.preferences.presentation.appearance

import androidx.compose.runtime.Composable
import org.msb.vatan.R
import org.velreno.securesms.components.compose.ChoiceArrays
import org.velreno.securesms.components.compose.ChoiceOption
import org.velreno.securesms.components.compose.choiceOptions

fun AppearanceChoice.titleRes(): Int = when (this) {
  AppearanceChoice.THEME -> R.string.preferences__theme
  AppearanceChoice.LANGUAGE -> R.string.preferences__language
  AppearanceChoice.TEXT_SIZE -> R.string.preferences_chats__message_text_size
}

fun AppearanceChoice.iconRes(): Int = when (this) {
  AppearanceChoice.THEME -> R.drawable.ic_preference_theme_24
  AppearanceChoice.LANGUAGE -> R.drawable.ic_baseline_language
  AppearanceChoice.TEXT_SIZE -> R.drawable.ic_preference_font_24
}

/**
 * The tag comes from the enum constant name, so TEXT_SIZE yields "appearance_text_size", and
 * renaming a constant changes its tag.
 */
fun AppearanceChoice.testTag(): String =
  "appearance_${name.lowercase()}"

@Composable
fun choiceOptions(choice: AppearanceChoice): List<ChoiceOption> {
  val arrays = when (choice) {
    AppearanceChoice.THEME -> ChoiceArrays(R.array.pref_theme_entries, R.array.pref_theme_values)
    AppearanceChoice.LANGUAGE -> ChoiceArrays(R.array.language_entries, R.array.language_values)
    AppearanceChoice.TEXT_SIZE -> ChoiceArrays(R.array.pref_message_font_size_entries, R.array.pref_message_font_size_values)
  }
  return choiceOptions(arrays)
}
