/*
 * Pairs a card identifier with the ordered preference rows it contains.
 */
package org.velreno.securesms.preferences.presentation.chats

data class ChatsPreferenceCard(
  val id: ChatsPreferenceCardId,
  val rows: List<ChatsPreferenceRow>
)
