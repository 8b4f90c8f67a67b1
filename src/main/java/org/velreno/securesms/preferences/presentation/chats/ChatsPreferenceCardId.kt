/*
 * The two cards of the chats settings screen.
 */
package org.velreno.securesms.preferences.presentation.chats

enum class ChatsPreferenceCardId {
  CHATS,
  CALLS
}
