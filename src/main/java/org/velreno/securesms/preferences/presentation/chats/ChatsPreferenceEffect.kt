/*
 * Sealed, so effects form a closed set; Navigate carries the target row id.
 */
package org.velreno.securesms.preferences.presentation.chats

sealed interface ChatsPreferenceEffect {
  data class Navigate(val rowId: ChatsPreferenceRowId) : ChatsPreferenceEffect
}
