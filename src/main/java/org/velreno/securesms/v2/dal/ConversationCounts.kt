/*
 * Carries thread counts that decide which conversation list sections are built.
 */
package org.velreno.securesms.v2.dal

data class ConversationCounts(
  val pinnedCount: Int,
  val withoutPinnedCount: Int,
  val archivedUnreadThreadCount: Int,
  val isArchivedExists: Boolean
)
