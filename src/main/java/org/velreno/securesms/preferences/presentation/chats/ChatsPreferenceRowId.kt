/*
 * Identifies each row of the chats settings screen: three rows that open another screen, then the
 * toggles.
 */
package org.velreno.securesms.preferences.presentation.chats

enum class ChatsPreferenceRowId {
  AUTO_REPLY,
  BACKUPS,
  BOT,
  ENTER_SENDS,
  SYSTEM_EMOJI,
  SOFTWARE_AEC,
  NOISE_ISOLATION
}
