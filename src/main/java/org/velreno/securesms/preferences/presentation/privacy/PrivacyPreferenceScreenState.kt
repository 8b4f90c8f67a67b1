/*
 * Derives uiState once, at construction, from the optional environment, and leaves it null until
 * an environment is present.
 */
package org.velreno.securesms.preferences.presentation.privacy

data class PrivacyPreferenceScreenState(
    val environment: PrivacyPreferenceEnvironment? = null,
) {
  val uiState: PrivacyPreferenceUiState? =
      environment?.let { buildPrivacyPreferenceState(environment = it) }
}
