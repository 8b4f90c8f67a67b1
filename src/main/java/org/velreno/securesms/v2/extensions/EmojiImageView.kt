/*
 * The emoji of a tab of the received reactions sheet (the first tab, all reactions, has none).
 */
package org.velreno.securesms.v2.extensions

import org.velreno.securesms.components.emoji.EmojiImageView

fun setEmojiImageInReactionBottomSheetDialog(view: EmojiImageView, emoji: String?) {
    view.setImageEmoji(emoji)
}
