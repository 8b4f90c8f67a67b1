package org.velreno.securesms.v2.reactions.sent_reactions

import androidx.annotation.StringRes
import org.velreno.securesms.components.emoji.EmojiPageModel

/**
 * One page of the react-with-any-emoji sheet: its label and emoji. The first page has two blocks,
 * the emoji already on the message ([thisMessage]) and the quick reactions.
 */
data class ReactWithAnyEmojiPageModel(
    @StringRes val label: Int,
    val emojiPage: EmojiPageModel,
    val thisMessage: EmojiPageModel? = null
) {
    val isDualBlock: Boolean get() = thisMessage != null
}
