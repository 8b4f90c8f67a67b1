/*
 * Derives the rendered ui state from the environment; both stay null until an environment is
 * supplied.
 */
package org.velreno.securesms.preferences.presentation.chats

/**
 * Convenient wrapper around [ChatsPreferenceUiState] and [ChatsPreferenceEnvironment].
 */
data class ChatsPreferenceScreenState(
    val environment: ChatsPreferenceEnvironment? = null
) {
    val uiState: ChatsPreferenceUiState? = environment?.let(::buildChatsPreferenceState)
}
