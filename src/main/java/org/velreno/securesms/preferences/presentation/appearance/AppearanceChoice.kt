/*
 * The appearance settings that are picked from a list: theme, language and message text size.
 */
package org.velreno.securesms.preferences.presentation.appearance

enum class AppearanceChoice {
  THEME,
  LANGUAGE,
  TEXT_SIZE
}
