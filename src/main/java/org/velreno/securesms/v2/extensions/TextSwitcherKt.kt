@file:JvmName("TextSwitcherKt")

package org.velreno.securesms.v2.extensions

import android.widget.TextSwitcher
import androidx.databinding.BindingAdapter
import org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiPageModel

/**
 * The react-with-any-emoji sheet's category label: the label of the page shown.
 */
@BindingAdapter(value = ["emojiCategoryItems", "emojiCategoryPage"])
fun setEmojiCategoryLabel(view: TextSwitcher, items: List<ReactWithAnyEmojiPageModel>?, page: Int) {
    val item = items?.getOrNull(page) ?: return
    view.setText(view.context.getString(item.label))
}
