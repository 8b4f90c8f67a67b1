package org.velreno.securesms.v2.scenes.new_chat

/**
 * The row shown when a directory request failed, with its message and a retry button. Two models
 * with the same text are equal, so a fresh one finds the row to remove.
 */
data class NewChatErrorModel(val error: String)
