@file:JvmName("EmojiImageViewKt")

package org.velreno.securesms.v2.extensions

import android.view.View
import androidx.databinding.BindingAdapter
import org.velreno.securesms.components.emoji.EmojiImageView

/**
 * A received-reactions tab's emoji; the "all" tab passes none and shows no image.
 */
@BindingAdapter("emojiImageInReactionBottomSheetDialog")
fun setEmojiImageInReactionBottomSheetDialog(view: EmojiImageView, emoji: String?) {
    view.setImageEmoji(emoji)
    view.visibility = if (emoji == null) View.GONE else View.VISIBLE
}
